/*
 * An empty FrameLayout meant to be inflated from XML; it adds no behaviour, and its
 * onFinishInflate only calls the superclass.
 */
package ir.rallelor.dubshow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShowSubCat extends FrameLayout {
    public ShowSubCat(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
