/*
 * Shows one swatch per entry of colors: either the theme's background image or a plain swatch
 * tinted with the colour, with a check on the selected index. A tap moves the selection, redraws
 * the old and new rows, writes the theme by its index through ThemeManager, and only then calls
 * the listener, so the listener sees the theme already applied. Row positions are the theme
 * indexes.
 */
package lucky.music.player.mp3.trending.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.ThemeManager;

/**
 * The theme colours as swatches (image themes 1 to 3 show their background); the chosen one carries a
 * check in its prompt colour. A tap writes that theme through ThemeManager, then tells the listener.
 */
public class ThemeColorAdapter extends RecyclerView.Adapter<ThemeColorAdapter.ColorHolder> {

    public interface OnColorClickListener {
        void onColorClick(int index);
    }

    private final Context context;
    /**
     * Its length sets the row count; it is read by index alongside promptColors.
     */
    private final int[] colors;
    /**
     * May be shorter than colors; rows past its end get no check tint set here.
     */
    private final int[] promptColors;
    private final OnColorClickListener listener;
    /**
     * Changed only by select, so it always names the last tapped row or the initial choice.
     */
    private int selectedIndex;

    public ThemeColorAdapter(Context context, int[] colors, int[] promptColors, OnColorClickListener listener,
                             int selectedIndex) {
        this.context = context;
        this.colors = colors;
        this.promptColors = promptColors;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        int color = colors[position];
        int background = ThemeManager.getThemeBackground(color);
        // A nonzero resource marks an image theme. Its filter is cleared because a recycled holder
        // may still carry the tint of a plain swatch.
        if (background != 0) {
            holder.swatch.setImageResource(background);
            holder.swatch.clearColorFilter();
        } else {
            holder.swatch.setImageResource(R.drawable.theme_color_swatch);
            // SRC_IN keeps the swatch's shape and replaces its pixels with the colour.
            holder.swatch.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        holder.check.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        if (position < promptColors.length) {
            holder.check.setColorFilter(promptColors[position], PorterDuff.Mode.SRC_IN);
        }
        // Reads the holder's position at tap time, not the bound position, which can be out of
        // date after changes.
        holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    private void select(int index) {
        // NO_POSITION is -1, so a tap on a row being removed does nothing.
        if (index < 0) return;
        int old = selectedIndex;
        selectedIndex = index;
        // Both rows are redrawn so the check leaves the old swatch. Tapping the row that is
        // already selected redraws it twice and applies the theme again.
        notifyItemChanged(old);
        notifyItemChanged(index);
        ThemeManager.applyTheme(context, index);
        if (listener != null) listener.onColorClick(index);
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final ImageView swatch;
        final ImageView check;

        ColorHolder(View itemView) {
            super(itemView);
            swatch = (ImageView) itemView.findViewById(R.id.theme_color_swatch);
            check = (ImageView) itemView.findViewById(R.id.theme_color_check);
        }
    }
}
