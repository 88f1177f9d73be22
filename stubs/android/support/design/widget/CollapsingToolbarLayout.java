// Stand-in for the design library's CollapsingToolbarLayout: a plain FrameLayout that never
// collapses. It draws its title over the bottom of its content, as the expanded bar does; the
// content scrim (the collapsed bar's colour), never collapsing, is never shown.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {
    private final TextPaint titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence title;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        invalidate();
    }

    /** The scrim shows only on a collapsed bar; this one never collapses. */
    public void setContentScrimColor(int color) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!TextUtils.isEmpty(title)) {
            float margin = titlePaint.getTextSize();
            CharSequence shown = TextUtils.ellipsize(title, titlePaint, getWidth() - 2 * margin,
                    TextUtils.TruncateAt.END);
            canvas.drawText(shown, 0, shown.length(), margin, getHeight() - margin, titlePaint);
        }
    }
}
