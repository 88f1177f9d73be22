/*
 * Registered on a RecyclerView as both an item decoration and an item touch listener, the handler
 * captures a gesture only when ACTION_DOWN lands inside a visible handle view. From then on,
 * `from` holds the lifted row's adapter position until drop sets it back to NO_POSITION. Move
 * events and the scroll listener both call follow. follow shifts the row with translationY and
 * invalidates the list, so onDrawOver redraws the marker line at target(). The scroll listener
 * works only if the caller also adds it to the list; without it, only touch moves reposition the
 * row.
 */
package lucky.music.player.mp3.trending.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder the rows of a RecyclerView: a touch that starts on a row's drag handle (the
 * view with the handle id) lifts the row, which then follows the finger; a line marks where it
 * will land. On release the listener gets (from, to) as adapter positions, to being the row it
 * was dropped on, and only when they differ. The caller moves its data; the handler only draws.
 */
public class ReorderTouchHandler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    private int handleId;
    private OnItemMovedListener listener;
    private RecyclerView recyclerView;
    /**
     * NO_POSITION means no drag is running; any other value means a drag is active and the touch
     * stream stays captured.
     */
    private int from = RecyclerView.NO_POSITION;
    private float touchY;
    /**
     * Distance from the row's top to the finger at grab time. For example, a finger at y=130 on a
     * row whose top is 100 gives 30, and the row keeps that offset while it follows.
     */
    private float grabOffset;
    private final Paint linePaint = new Paint();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Scrolling moves the rows under a still finger, so the translation has to be worked
            // out again against the row's new layout top.
            if (from != RecyclerView.NO_POSITION) follow();
        }
    };

    public ReorderTouchHandler() {
        linePaint.setColor(0xFFFF4081);
        linePaint.setStrokeWidth(6);
    }

    public void setDragHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    /** Keeps the lifted row under the finger while the list scrolls. */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // After the down event, every event is claimed while a drag is active. This routes MOVE,
        // UP and CANCEL to onTouchEvent instead of to the list's own scrolling.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return from != RecyclerView.NO_POSITION;
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(handleId);
        // A row whose handle is missing, hidden or gone never starts a drag.
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        // getDrawingRect gives the rectangle in the handle's own coordinates; offsetting moves it
        // into the list's coordinates, the same space as the event's x and y.
        rv.offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) e.getX(), (int) e.getY())) return false;
        from = rv.getChildAdapterPosition(row);
        // A row that is being laid out or removed has no adapter position; returning false leaves
        // the gesture to the list.
        if (from == RecyclerView.NO_POSITION) return false;
        recyclerView = rv;
        touchY = e.getY();
        grabOffset = e.getY() - row.getTop();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = e.getY();
                // Near an edge the list scrolls on, so rows off screen can be reached.
                int edge = rv.getHeight() / 8;
                if (touchY < edge) rv.scrollBy(0, -edge / 4);
                else if (touchY > rv.getHeight() - edge) rv.scrollBy(0, edge / 4);
                // follow runs after the scroll so the translation is measured against the row's
                // new top.
                follow();
                break;
            case MotionEvent.ACTION_UP:
                touchY = e.getY();
                // target() reads the final y and must run before drop clears from, because target
                // falls back to from.
                drop(target());
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel restores the row's translation but reports nothing, since NO_POSITION
                // never reaches the listener.
                drop(RecyclerView.NO_POSITION);
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // No drag, no line; the target row may also be off screen, and then nothing is drawn.
        if (from == RecyclerView.NO_POSITION) return;
        RecyclerView.ViewHolder target = parent.findViewHolderForAdapterPosition(target());
        if (target == null) return;
        View row = target.itemView;
        // The line goes under the target row when moving down and above it when moving up. For
        // example, dragging row 2 onto row 5 marks row 5's bottom edge.
        float y = target() > from ? row.getBottom() : row.getTop();
        c.drawLine(row.getLeft(), y, row.getRight(), y, linePaint);
    }

    private View draggedView() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(from);
        return holder != null ? holder.itemView : null;
    }

    private void follow() {
        View row = draggedView();
        // Translation is the wanted top minus the layout top. A finger at 300 with offset 30 and a
        // layout top of 100 gives a translation of 170.
        if (row != null) row.setTranslationY(touchY - grabOffset - row.getTop());
        // invalidate makes onDrawOver run again, so the line keeps up even when the lifted row
        // itself is not bound.
        recyclerView.invalidate();
    }

    /** The adapter position of the row under the lifted row's middle, else the nearest end. */
    private int target() {
        View row = draggedView();
        // The middle of the lifted row is worked out from the finger, not from the view. A finger
        // at 300, offset 30 and height 60 give 300; an unbound row counts as height 0.
        float middle = touchY - grabOffset + (row != null ? row.getHeight() / 2f : 0);
        int first = RecyclerView.NO_POSITION, last = RecyclerView.NO_POSITION;
        float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            // Rows are tested by their layout bounds, not their translation. If the lifted row's
            // own slot contains the middle, it returns from and nothing moves.
            if (child.getTop() <= middle && middle < child.getBottom()) return position;
            if (child.getTop() < top) {
                top = child.getTop();
                first = position;
            }
            if (child.getBottom() > bottom) {
                bottom = child.getBottom();
                last = position;
            }
        }
        // Above every visible row the topmost visible position wins; at or below every row, the
        // bottommost visible position wins.
        if (middle < top) return first;
        if (middle >= bottom) return last;
        // Only a middle that falls in a gap between visible rows reaches this line, and then it
        // returns from, so drop reports nothing.
        return from;
    }

    private void drop(int to) {
        View row = draggedView();
        // The translation is reset before from is cleared, because draggedView finds the row
        // through from.
        if (row != null) row.setTranslationY(0);
        int moved = from;
        // from is cleared before the listener runs, so redraws caused by the listener's adapter
        // changes draw no line.
        from = RecyclerView.NO_POSITION;
        recyclerView.invalidate();
        if (listener != null && to != RecyclerView.NO_POSITION && to != moved) {
            listener.onItemMoved(moved, to);
        }
    }
}
