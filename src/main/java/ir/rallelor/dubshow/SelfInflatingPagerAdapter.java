/*
 * Supplies pages by inflating the layout that the subclass's getLayoutResId picks for each
 * position, then calls onBindView to fill it. The inflated view is itself the page key, so
 * isViewFromObject is an identity check and destroyItem removes that same view.
 */
package ir.rallelor.dubshow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter whose pages are layouts: each page inflates its own layout into the pager.
 */
public abstract class SelfInflatingPagerAdapter extends PagerAdapter {

    public abstract int getLayoutResId(int position);

    public void onBindView(View view, int position) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with attachToRoot false returns the page view itself, which is then added
        // explicitly.
        View view = LayoutInflater.from(container.getContext()).inflate(getLayoutResId(position), container, false);
        container.addView(view);
        onBindView(view, position);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
