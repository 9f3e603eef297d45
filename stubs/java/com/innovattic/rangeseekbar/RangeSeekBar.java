// Stand-in for the RangeSeekBar library (not served by a registry): a bar with two thumbs between
// 0 and max; dragging a thumb reports both values. Only the members the app calls.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);

        void onStoppedSeeking();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private int max = 100, minThumb = 0, maxThumb = 100;
    private boolean draggingMin;

    /**
     * Unlike the library, which styles the bar from its custom XML attributes, this stub reads
     * none of them, so colours, thumb drawables and limits set in a layout have no effect. It
     * always draws a gray track with a fixed red range and thumbs.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        minThumb = 0;
        maxThumb = max;
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    private int valueAt(float x) {
        int value = Math.round(x / Math.max(getWidth(), 1) * max);
        return Math.max(0, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - minThumb) <= Math.abs(value - maxThumb);
                if (listener != null) listener.onStartedSeeking();
                // fall through: the touch point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) minThumb = Math.min(value, maxThumb);
                else maxThumb = Math.max(value, minThumb);
                if (listener != null) listener.onValueChanged(minThumb, maxThumb);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStoppedSeeking();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, scale = getWidth() / (float) Math.max(max, 1);
        paint.setStrokeWidth(8);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(Color.parseColor("#a4262f"));
        canvas.drawLine(minThumb * scale, y, maxThumb * scale, y, paint);
        canvas.drawCircle(minThumb * scale, y, y / 2, paint);
        canvas.drawCircle(maxThumb * scale, y, y / 2, paint);
    }
}
