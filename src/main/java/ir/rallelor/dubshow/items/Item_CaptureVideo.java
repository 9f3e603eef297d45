/*
 * A holder whose bitmap field is package-private and exposed only through getBitmap.
 */
package ir.rallelor.dubshow.items;

import android.graphics.Bitmap;

public class Item_CaptureVideo {
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }
}
