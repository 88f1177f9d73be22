/*
 * Draws a PlayPauseDrawable inside the padded area of the view. setPlayed only stores the flag;
 * the icon changes only when animateChange() is called afterwards, so callers set the state first
 * and then animate.
 */
package lucky.music.player.mp3.trending.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** Play/pause button: setPlayed records the state, animateChange morphs the icon to it. */
public class PlayPauseButton extends View {
    private final PlayPauseDrawable drawable = new PlayPauseDrawable();
    private boolean played;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the drawable's invalidateSelf() redraw this view on each frame of the change.
        drawable.setCallback(this);
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    /** Animates the icon to the recorded state: pause bars while played, else the play triangle. */
    public void animateChange() {
        // Always animates, starting from wherever the icon currently is.
        if (played) drawable.showPauseIcon(true); else drawable.showPlayIcon(true);
    }

    public void setColor(int color) {
        drawable.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable centres the icon in these bounds, so the padding shifts and shrinks it.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The view redraws for a drawable's invalidation only if this returns true, so without it
        // the change would not show.
        return who == drawable || super.verifyDrawable(who);
    }
}
