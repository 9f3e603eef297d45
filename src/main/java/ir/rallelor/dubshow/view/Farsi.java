/*
 * A text view, created from layouts, that applies fonts/farsi.ttf from the app's assets.
 */
package ir.rallelor.dubshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's Farsi font.
 */
public class Farsi extends AppCompatTextView {
    public Farsi(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font file is loaded again for each new view.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/farsi.ttf"));
    }
}
