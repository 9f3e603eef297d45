/*
 * Hosts a two-page ViewPager linked to a TabLayout, with page 0 inflated from most_visited and
 * page 1 from cat. After inflation, setupViewPager installs the adapter, links the tabs, gives
 * each tab a Farsi text view as its custom view and opens page 1. When a page view is bound it is
 * stored in mostVisitedPage or catPage and handed mainActivity. Selecting a tab fades its text
 * between gray and white over 500 ms.
 */
package ir.rallelor.dubshow.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.SelfInflatingPagerAdapter;
import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.view.Farsi;

public class Video_Hobby extends FrameLayout {
    public MainActivity mainActivity;
    TabLayout tabLayout;
    public ViewPager viewPager;
    public Most_visited mostVisitedPage;
    Cat catPage;

    public Video_Hobby(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Fades a tab's text from gray to white when it is selected and from white to gray when it is
     * unselected; ArgbEvaluator blends each colour channel, and every frame sets the new text
     * colour. A tab with no custom view is skipped, and the custom view must be a Farsi because it
     * is cast to one.
     */
    private void animateTabColor(TabLayout.Tab tab, boolean selected, long duration) {

        View view = tab.getCustomView();
        if (view == null)
            return;


        int colorFrom = selected ? ContextCompat.getColor(App.context, R.color.colorgray) :
                ContextCompat.getColor(App.context, R.color.white);

        int colorTo = selected ? ContextCompat.getColor(App.context, R.color.white) :
                ContextCompat.getColor(App.context, R.color.colorgray);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration);

        final Farsi tabText = (Farsi) view;

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                tabText.setTextColor(value);
            }

        });

        colorAnimation.start();

    }

    /**
     * Runs from onFinishInflate, when the tab layout and the pager can be found.
     */
    private void bindViews() {
        tabLayout = findViewById(R.id.tablayout_video);

        viewPager = findViewById(R.id.viewpager_video);

        setupViewPager();

    }


    @SuppressLint("ResourceAsColor")
    public void setupViewPager() {
        viewPager.setAdapter(new SelfInflatingPagerAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0)
                    return "پر بیننده ترین";
                else
                    return "دسته بندی";

            }

            // Pages are recognised by their view type, not their position. Each bind overwrites
            // the stored reference and copies mainActivity as it is at bind time, so a page bound
            // before mainActivity is set receives null.
            @Override
            public void onBindView(View view, int position) {
                super.onBindView(view, position);
                if (view instanceof Most_visited) {
                    mostVisitedPage = (Most_visited) view;
                    mostVisitedPage.activity = mainActivity;
                }
                if (view instanceof Cat) {
                    catPage = (Cat) view;
                    catPage.activity = mainActivity;
                }
            }

            // Position 0 uses most_visited and any other position uses cat, which with a count of
            // 2 means only page 1.
            @Override
            public int getLayoutResId(int position) {
                if (position == 0)
                    return R.layout.most_visited;
                else
                    return R.layout.cat;

            }

        });


        // setupWithViewPager creates the tabs from the adapter's page titles, so the loop below
        // can fetch each one and replace its view.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                animateTabColor(tab, true, 500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                animateTabColor(tab, false, 500);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each tab gets an inflated Farsi view showing the same page title, which gives
        // animateTabColor a custom view to colour.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {


            LayoutInflater layoutInflater = LayoutInflater.from(App.context);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            Farsi tabView = (Farsi) layoutInflater.inflate(R.layout.custom_tab, null, false);

            tab.setCustomView(tabView);
            tabView.setText(viewPager.getAdapter().getPageTitle(i));
        }
        // Page 1 is opened without smooth scrolling only after the custom views exist, so the tab
        // change that follows can be animated.
        viewPager.setCurrentItem(1, false);

        // All three callbacks are empty; tab switching relies on the listener that
        // setupWithViewPager installs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
}
