/*
 * Base class for detail screens whose collapsing toolbar and window are tinted from artwork.
 * extractPalette builds a palette from a bitmap and passes the chosen swatch color to
 * applyPaletteColor. applyPaletteColor stores the color in scrimColor, calls the applyScrimColor
 * hook, then tints the scrim and the window theme. scrimColor starts as WHITE, which
 * AlbumDetailFragment treats as meaning no color yet. The options menu has R.id.action_ads
 * removed.
 */
package lucky.music.player.mp3.trending.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.ThemeUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

public abstract class ColoredToolbarFragment extends Fragment {
    protected CollapsingToolbarLayout collapsingToolbar;
    protected int scrimColor = Color.WHITE;
    protected Context context;

    /**
     * Empty by default; subclasses override it, and it runs before the activity check in
     * applyPaletteColor.
     */
    protected void applyScrimColor(int color) {
    }

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        menu.removeItem(R.id.action_ads);
    }

    /**
     * scrimColor and the subclass hook are updated before the getActivity() check, so the color is still
     * kept when nothing can be themed now.
     */
    protected void applyPaletteColor(int color) {
        scrimColor = color;
        applyScrimColor(color);
        if (getActivity() == null)
            return;
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(color);
        }
        ThemeUtils.applyWindowTheme(getActivity(), ThemeUtils2.getThemeKey(getActivity()), color);
    }

    protected void extractPalette(Bitmap bitmap) {
        android.support.v7.b.b_2.a_2 builder = new android.support.v7.b.b_2.a_2(bitmap);
        builder.a(new android.support.v7.b.b_2.c_2() {
            @Override
            public void a(android.support.v7.b.b_2 p) {
                // The swatch from p.a() is preferred and p.b() is tried only when that is null. If
                // both are null, no color is applied and scrimColor keeps its previous value.
                android.support.v7.b.b_2.d swatch = p.a();
                if (swatch != null) {
                    applyPaletteColor(swatch.a());
                } else {
                    android.support.v7.b.b_2.d fallbackSwatch = p.b();
                    if (fallbackSwatch != null) {
                        applyPaletteColor(fallbackSwatch.a());
                    }
                }
            }
        });
    }
}
