// Stand-in for the FancyButton library (not served by a registry): a text button whose icon can be
// tinted. Only the members the app calls.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class FancyButton extends TextView {
    private int iconColor;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconColor(int color) {
        iconColor = color;
        for (Drawable icon : getCompoundDrawables()) {
            if (icon != null) {
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public int getIconColor() {
        return iconColor;
    }
}
