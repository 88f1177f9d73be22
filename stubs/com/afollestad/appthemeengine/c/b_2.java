// Stand-in for the theme engine's tint helper: tints framework widgets with one colour.
package com.afollestad.appthemeengine.c;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class b_2 {
    /** Tints what the view shows (icon, progress, check mark, field underline) with color. */
    public static void a(View view, int color) {
        a(view, color, false);
    }

    /** Tints the view with color; background true tints its background instead of its content. */
    public static void a(View view, int color, boolean background) {
        if (view == null) return;
        ColorStateList tint = ColorStateList.valueOf(color);
        if (background || view instanceof EditText) {
            view.setBackgroundTintList(tint);
            view.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            Drawable bg = view.getBackground();
            if (bg != null) bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbTintList(tint);
            seekBar.setProgressTintList(tint);
            seekBar.setSecondaryProgressTintList(tint);
        } else if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setProgressTintList(tint);
            progressBar.setSecondaryProgressTintList(tint);
            progressBar.setIndeterminateTintList(tint);
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(tint);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            view.setBackgroundTintList(tint);
        }
    }
}
