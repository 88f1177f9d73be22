// Stand-in for the theme engine's entry point: a(Context, key) opens the key's config builder;
// a(View|Fragment, key) and b(Activity, key) apply the committed values to shown views.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.afollestad.appthemeengine.c.b_2;
import com.afollestad.appthemeengine.c.c_2;

import java.util.Map;
import java.util.WeakHashMap;

public final class a_2 {
    private static final Map<View, Boolean> THEMED_TOOLBARS = new WeakHashMap<>();

    /** The builder for key's config; its b() commits. */
    public static e a(Context context, String key) {
        return new e(context, key);
    }

    /** Applies key's theme to the fragment's view. */
    public static void a(android.support.v4.app.Fragment fragment, String key) {
        a(fragment.getView(), key);
    }

    /**
     * Applies key's theme to a view tree: progress bars, seek bars and check boxes get the accent
     * colour; toolbars with an opaque solid background get the primary colour.
     */
    public static void a(View view, String key) {
        if (view == null) return;
        Context context = view.getContext();
        apply(view, e.c(context, key), e.e(context, key));
    }

    /** Applies key's theme again to a shown activity: its views and its status / navigation bars. */
    public static void b(Activity activity, String key) {
        a(activity.getWindow().getDecorView(), key);
        int primary = e.c(activity, key);
        Window window = activity.getWindow();
        int statusColor;
        int lightMode;
        if (activity instanceof com.afollestad.appthemeengine.a.e) {
            statusColor = ((com.afollestad.appthemeengine.a.e) activity).c();
            lightMode = ((com.afollestad.appthemeengine.a.e) activity).q_();
        } else {
            statusColor = e.m(activity, key) ? darken(primary) : Color.BLACK;
            lightMode = e.p(activity, key);
        }
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(e.o(activity, key) ? primary : Color.BLACK);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            boolean light = lightMode == 1 || (lightMode == 2 && c_2.b(statusColor));
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static void apply(View view, int primary, int accent) {
        if (view instanceof Toolbar) {
            Drawable bg = view.getBackground();
            // Only toolbars with an opaque colour of their own (or themed before) follow the
            // primary colour; transparent ones over artwork stay as they are.
            if (THEMED_TOOLBARS.containsKey(view) || (bg instanceof ColorDrawable
                    && Color.alpha(((ColorDrawable) bg).getColor()) == 255)) {
                view.setBackgroundColor(primary);
                THEMED_TOOLBARS.put(view, Boolean.TRUE);
            }
        } else if (view instanceof ProgressBar || view instanceof CompoundButton) {
            b_2.a(view, accent, false);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), primary, accent);
            }
        }
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }
}
