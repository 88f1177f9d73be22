/*
 * Progress runs from 0 to max. onDraw draws it as an arc starting at the top and ending at a
 * pointer with a halo around it. A touch that begins near the ring starts tracking; every move
 * turns the touch angle into progress through seekTo and setProgressInternal, which clamps the
 * value, redraws and tells the listener. While tracking, calls to setProgress from outside are
 * ignored, so playback updates do not fight the finger.
 */
package lucky.music.player.mp3.trending.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into a ring: progress runs clockwise from the top; touching the ring moves
 * the pointer there and reports it as a user change.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * 4 dp in pixels; the ring inset, the pointer, the halo and the touch band are all multiples
     * of it.
     */
    private final float stroke;
    private int max = 100;
    private int progress;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 4 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
        pointerPaint.setColor(Color.WHITE);
        haloPaint.setColor(Color.WHITE);
        haloPaint.setAlpha(80);
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        haloPaint.setAlpha(80);
        invalidate();
    }

    public void setMax(int max) {
        // Kept at 1 or more so the division by max in onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        if (tracking) return;
        setProgressInternal(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgressInternal(int value, boolean fromUser) {
        // The listener is called even when the clamped value is unchanged.
        progress = Math.max(0, Math.min(value, max));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The halo's radius is three strokes and its centre sits on the ring, so an inset of three
        // strokes keeps it inside the view at every angle. Example: 200×200 with an 8 px stroke
        // gives an inset of 24 and a ring from 24 to 176.
        float inset = stroke * 3;
        float size = Math.min(w, h) - 2 * inset;
        ring.set((w - size) / 2f, (h - size) / 2f, (w + size) / 2f, (h + size) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: progress 25 of 100 gives a 90° sweep, from the top to three o'clock.
        float sweep = 360f * progress / max;
        canvas.drawOval(ring, circlePaint);
        canvas.drawArc(ring, -90f, sweep, false, progressPaint);
        // Canvas angles start at three o'clock and y grows downwards, so subtracting 90° puts the
        // pointer at the arc's clockwise end.
        double angle = Math.toRadians(sweep - 90f);
        float x = (float) (ring.centerX() + ring.width() / 2 * Math.cos(angle));
        float y = (float) (ring.centerY() + ring.height() / 2 * Math.sin(angle));
        canvas.drawCircle(x, y, stroke * 3, haloPaint);
        canvas.drawCircle(x, y, stroke * 1.5f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - ring.centerX();
        float dy = event.getY() - ring.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches near the ring seek; the middle is left to the views behind
                double distance = Math.hypot(dx, dy);
                // Accepts a band six strokes wide on each side of the ring's radius. Returning
                // false here means the rest of this gesture is not sent to this view.
                if (Math.abs(distance - ring.width() / 2) > stroke * 6) return false;
                tracking = true;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                seekTo(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) seekTo(dx, dy);
                // Moves are consumed only while a drag that started on the ring is going on.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) return false;
                // The release point is applied before the stop callback, so the listener sees the
                // final value.
                seekTo(dx, dy);
                tracking = false;
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return tracking;
        }
    }

    private void seekTo(float dx, float dy) {
        // atan2 runs from -180° to 180° with 0 at three o'clock; adding 90 puts 0 at the top.
        // Example: a touch straight left gives 180 + 90 = 270, which is 75 of 100; a touch up-left
        // gives -135 + 90 = -45, which becomes 315. Near a full circle the value rounds up to max.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (degrees < 0) degrees += 360;
        setProgressInternal((int) Math.round(degrees / 360 * max), true);
    }
}
