/*
 * Draws one digit as canvas text and animates a change from one digit to another.
 * createDigitAnimator records the old and new digit and resets the shared fraction to 0. The
 * returned animator then drives fraction from 0 to 1 through the FRACTION property, whose setter
 * invalidates the view so that onDraw repaints every frame. onDraw slides the old digit up while
 * fading it out, and raises the new digit from one view height below into place while fading it
 * in.
 */
package lucky.music.player.mp3.trending.timely;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import java.security.InvalidParameterException;

/**
 * One digit of the elapsed time. createDigitAnimator gives the animator that rolls the old digit
 * up and out and the new one in from below; -1 as the start digit means nothing shown yet.
 */
public class TimelyView extends View {
    /**
     * Lets ObjectAnimator write fraction directly. Each write also forces a redraw, which is what
     * makes the digits move.
     */
    private static final Property<TimelyView, Float> FRACTION =
            new Property<TimelyView, Float>(Float.class, "fraction") {
                @Override
                public Float get(TimelyView view) {
                    return view.fraction;
                }

                @Override
                public void set(TimelyView view, Float value) {
                    view.fraction = value;
                    view.invalidate();
                }
            };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int from = -1;
    private int to = -1;
    private float fraction = 1f;

    public TimelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * start may be -1, meaning there is no old digit, while end must be 0 to 9. The caller has to
     * start the returned animator. Until it runs, fraction stays 0 and the new digit sits one
     * height below, clipped away and fully transparent, so nothing is visible.
     */
    public ObjectAnimator createDigitAnimator(int start, int end) {
        if (start < -1 || start > 9 || end < 0 || end > 9) {
            throw new InvalidParameterException("Digit out of range: " + start + " -> " + end);
        }
        from = start;
        to = end;
        fraction = 0f;
        // The digit is drawn, not a text: name it for accessibility (and anyone reading the screen)
        setContentDescription(String.valueOf(end));
        return ObjectAnimator.ofFloat(this, FRACTION, 0f, 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // The text size is the smaller of 80% of the height and 140% of the width, so a narrow
        // view shrinks the digit. For a view 50 px wide and 100 px high it is min(80, 70) = 70.
        paint.setTextSize(Math.min(h * 0.8f, w * 1.4f));
        // ascent is negative, so (h - ascent - descent) / 2 places the middle of the glyph at half
        // the view height.
        float base = (h - paint.ascent() - paint.descent()) / 2f;
        canvas.save();
        // Keeps the sliding digits inside the view's bounds while they pass its top and bottom
        // edges.
        canvas.clipRect(0, 0, w, h);
        // With h = 100 and fraction 0.25, the old digit is drawn 25 px above its rest position
        // with alpha (int) 191.25 = 191. It is skipped once fraction reaches 1, or when start was
        // -1.
        if (from >= 0 && fraction < 1f) {
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawText(String.valueOf(from), w / 2f, base - fraction * h, paint);
        }
        if (to >= 0) {
            paint.setAlpha((int) (255 * fraction));
            // The new digit starts one full height below its rest position at alpha 0 and arrives
            // fully opaque at fraction 1.
            canvas.drawText(String.valueOf(to), w / 2f, base + (1f - fraction) * h, paint);
        }
        canvas.restore();
    }
}
