package live.video.call.chat.hdvideoplayer.customizeUI;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The player's play/pause button image. Its level tells the state: 0 shows the play triangle
 * (paused), 10000 the two pause bars (playing); in between it morphs one into the other.
 * showPlaying / showPaused switch to a state, over a short animation when asked to.
 */
public class PlayPauseDrawable extends Drawable {

    private static final int PLAYING = 10000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void showPlaying(boolean animate) {
        moveTo(PLAYING, animate);
    }

    public void showPaused(boolean animate) {
        moveTo(0, animate);
    }

    private void moveTo(int level, boolean animate) {
        if (animator != null) animator.cancel();
        if (!animate) {
            setLevel(level);
            return;
        }
        animator = ValueAnimator.ofInt(getLevel(), level);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setLevel((int) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float f = getLevel() / (float) PLAYING;
        float w = b.width() * 0.5f, h = b.height() * 0.5f;
        float left = b.exactCenterX() - w / 2, top = b.exactCenterY() - h / 2;
        // Each half goes from one half of the triangle (f = 0) to one bar (f = 1).
        float barWidth = w / 3;
        float midY = top + h / 2;
        path.reset();
        // left half: triangle's left part -> left bar
        path.moveTo(left, top);
        path.lineTo(left + lerp(w / 2, barWidth, f), lerp(top + h / 4, top, f));
        path.lineTo(left + lerp(w / 2, barWidth, f), lerp(top + 3 * h / 4, top + h, f));
        path.lineTo(left, top + h);
        path.close();
        // right half: triangle's tip -> right bar
        path.moveTo(left + lerp(w / 2, w - barWidth, f), lerp(top + h / 4, top, f));
        path.lineTo(left + w, lerp(midY, top, f));
        path.lineTo(left + w, lerp(midY, top + h, f));
        path.lineTo(left + lerp(w / 2, w - barWidth, f), lerp(top + 3 * h / 4, top + h, f));
        path.close();
        canvas.drawPath(path, paint);
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
