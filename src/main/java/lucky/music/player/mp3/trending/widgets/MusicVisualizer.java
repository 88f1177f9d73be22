/*
 * Chooses the bar heights from a frame number taken from the uptime clock in 120 ms steps, so no
 * animator is needed. Each draw schedules the next draw, and the loop stops at the first draw that
 * finds the view hidden or detached.
 */
package lucky.music.player.mp3.trending.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** The "now playing" mark of a song row: three bars that rise and fall while the view shows. */
public class MusicVisualizer extends View {
    private static final long FRAME_MILLIS = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        float barWidth = w / 5f;
        long frame = SystemClock.uptimeMillis() / FRAME_MILLIS;
        for (int i = 0; i < 3; i++) {
            // heights step through 1/4 .. 4/4 of the view, each bar out of phase with the others
            float part = ((frame + i * 2) % 4 + 1) / 4f;
            // The width is split into five columns; the bars fill columns 0, 2 and 4, leaving gaps
            // between them.
            float left = barWidth * (i * 2);
            canvas.drawRect(left, h - h * part, left + barWidth, h, paint);
        }
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
