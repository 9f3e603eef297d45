// Stand-in for the PlayPauseView library (not served by a registry): a button that draws a play
// triangle or pause bars. Only the members the app calls.
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PlayPauseView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean play = true;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#a4262f"));
    }

    /**
     * true shows the play icon, false the pause icon.
     */
    public void change(boolean isPlay, boolean withAnimation) {
        play = isPlay;
        invalidate();
    }

    public boolean isPlay() {
        return play;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (play) {
            Path triangle = new Path();
            triangle.moveTo(w * 0.35f, h * 0.25f);
            triangle.lineTo(w * 0.75f, h * 0.5f);
            triangle.lineTo(w * 0.35f, h * 0.75f);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else {
            canvas.drawRect(w * 0.3f, h * 0.25f, w * 0.45f, h * 0.75f, paint);
            canvas.drawRect(w * 0.55f, h * 0.25f, w * 0.7f, h * 0.75f, paint);
        }
    }
}
