/*
 * Draws a grey ring with a green arc sweeping clockwise from the top by progress/max of a full
 * turn, plus the value and a line of text in the centre. Touches turn the angle around the centre
 * into a value. Each value set, by code or by touch, is clamped to 0..max and reported to the
 * listener, with fromUser telling which one it came from.
 */
package live.video.call.chat.hdvideoplayer.sleeptimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The sleep timer dialog's round seek bar: a ring whose arc shows progress of max, the value in the
 * middle with a line of text under it. Dragging round the ring (clockwise from the top) sets it.
 */
public class VPLAY_CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(VPLAY_CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VPLAY_CircularSeekBar seekBar);

        void onStopTrackingTouch(VPLAY_CircularSeekBar seekBar);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Progress is always kept within 0..max.
     */
    private int max = 100;
    private int progress;
    private String subText = "";
    private OnCircularSeekBarChangeListener listener;

    public VPLAY_CircularSeekBar(Context context) {
        this(context, null);
    }

    public VPLAY_CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.DKGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setColor(Color.rgb(76, 175, 80));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Out-of-range values are clamped: 150 with max 100 becomes 100, and -5 becomes 0. The
        // listener is called even when the value has not changed.
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    public void setMax(int max) {
        this.max = max;
        // When the value lies above the new max it is cut down to max, and the listener hears this
        // as not from the user.
        if (progress > max) setProgress(max);
        invalidate();
    }

    public void setSubText(String subText) {
        this.subText = subText;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // The stroke width is subtracted so the stroke stays inside the view. For example, a
        // 200x300 view with a 16 px stroke gives a 184 px circle at left 8, top 58.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // The sweep starts at -90°, the top. For example, 25 of 100 sweeps 90°. A max of 0 draws
        // no arc instead of dividing by zero.
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * progress / max, false, arcPaint);
        canvas.drawText(String.valueOf(progress), oval.centerX(), oval.centerY(), textPaint);
        // The value's baseline sits on the centre, and the sub text goes one and a half text sizes
        // below it.
        canvas.drawText(subText, oval.centerX(), oval.centerY() + textPaint.getTextSize() * 1.5f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touched point sets the value
            case MotionEvent.ACTION_MOVE:
                // The arguments are swapped so that the angle is measured clockwise from straight
                // up. Screen y grows downwards, so a touch directly right of the centre gives 90°.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // Points left of the centre come out negative. For example, a touch straight left
                // gives -90°, which becomes 270°, and with max 60 that is 45.
                if (angle < 0) angle += 360;
                // A touch just left of the top rounds up to max, and one just right of it rounds
                // down to 0.
                setProgress((int) Math.round(angle / 360 * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }
}
