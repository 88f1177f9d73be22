/*
 * Draws the icon as two four-corner shapes whose corners move in a straight line between PLAY and
 * PAUSE according to progress, inside a square half the size of the bounds' shorter side and
 * centred in them. showPlayIcon and showPauseIcon set the target; an animated change starts from
 * the current progress, so reversing halfway through carries on smoothly.
 */
package lucky.music.player.mp3.trending.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A play triangle that morphs into two pause bars and back. */
public class PlayPauseDrawable extends Drawable {
    // Corners of the two halves, x/y pairs in a unit square: play (triangle halves), then pause (bars).
    private static final float[] PLAY = {0f, 0f, .5f, .25f, .5f, .75f, 0f, 1f, .5f, .25f, 1f, .5f, 1f, .5f, .5f, .75f};
    /**
     * 16 values, like PLAY: two halves, four corners each, an x and a y per corner; a corner's x
     * is at index half × 8 + corner × 2.
     */
    private static final float[] PAUSE = {0f, 0f, .36f, 0f, .36f, 1f, 0f, 1f, .64f, 0f, 1f, 0f, 1f, 1f, .64f, 1f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** 0 shows play, 1 shows pause. */
    private float progress;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void showPlayIcon(boolean animate) {
        moveTo(0f, animate);
    }

    public void showPauseIcon(boolean animate) {
        moveTo(1f, animate);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    private void moveTo(float target, boolean animate) {
        // Cancelled first so two animators never write progress at the same time.
        if (animator != null) animator.cancel();
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // Always lasts 200 ms, even for a short distance. Example: reversing at 0.4 animates 0.4
        // to 0 over the full 200 ms.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200L);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Example: bounds of 100×80 give a size of 40, with left 30 and top 20.
        float size = Math.min(b.width(), b.height()) * .5f;
        float left = b.exactCenterX() - size / 2f, top = b.exactCenterY() - size / 2f;
        path.reset();
        for (int half = 0; half < 2; half++) {
            for (int p = 0; p < 4; p++) {
                int i = half * 8 + p * 2;
                // Example: corner 1 of the first half at progress 0.5 has x = .5 + (.36 - .5) × .5
                // = .43 of size.
                float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
                float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
                if (p == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            // Both halves are closed into one path and filled together.
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the shape's pixels are drawn, and the alpha of the paint can change, so the result
        // is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
