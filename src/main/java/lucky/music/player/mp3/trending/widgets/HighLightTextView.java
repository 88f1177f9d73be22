/*
 * startHighlight cancels any sweep already running and animates offset from 0 to 1 over 1.6 s,
 * invalidating the view on each frame. While the animator runs, onDraw moves a gradient shader
 * across the text paint by offset. When the animation ends, the shader is removed and the listener
 * is called unless the sweep was cancelled. Detaching the view cancels the sweep.
 */
package lucky.music.player.mp3.trending.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView whose text a bright band sweeps across once per startHighlight, then tells its listener. */
public class HighLightTextView extends TextView {
    private static final long SWEEP_MS = 1600L;

    public enum Direction { RIGHT }

    public interface PromptListener {
        void onPromptFinished();
    }

    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;
    private LinearGradient gradient;
    private float offset;

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs one left-to-right sweep; listener (may be null) hears when it ends. */
    public void startHighlight(Direction direction, final PromptListener listener) {
        stopHighlight();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_MS);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per sweep: cancel() fires onAnimationCancel and then onAnimationEnd, so the
            // flag lets the end handler clear the shader without calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on both a normal end and a cancel, so the text always returns to its plain
                // colour.
                getPaint().setShader(null);
                invalidate();
                if (!cancelled && listener != null) {
                    listener.onPromptFinished();
                }
            }
        });
        animator.start();
    }

    public void stopHighlight() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopHighlight();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is set only while a sweep is running; otherwise the text draws with whatever
        // shader the paint holds.
        if (animator != null && animator.isRunning() && getWidth() > 0) {
            float band = getWidth() / 3f;
            // Built once and reused by every later sweep, so it keeps the text colour from the
            // first frame it drew.
            if (gradient == null) {
                int base = getCurrentTextColor();
                // In its own coordinates the band runs from -band to 0, white in the middle and
                // the text colour at both ends; CLAMP keeps the text colour outside the band.
                gradient = new LinearGradient(-band, 0, 0, 0,
                        new int[]{base, Color.WHITE, base}, null, Shader.TileMode.CLAMP);
            }
            // The shift runs from 0 to width + band, so the band starts just left of the text and
            // ends just past it. Example: width 300 gives a band of 100; at offset 0.5 the shift
            // is 200 and the white peak sits at 150.
            matrix.setTranslate(offset * (getWidth() + band), 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }
}
