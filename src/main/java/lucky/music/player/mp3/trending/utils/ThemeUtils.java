/*
 * Colors an activity's system chrome from one theme color: status bar, navigation bar, recent-apps
 * task entry, light status bar icons and a DrawerLayout status bar background, each gated by API
 * level and by appthemeengine checks on the given key. darken and setFabTint are standalone
 * helpers for the same palette.
 */
package lucky.music.player.mp3.trending.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ThemeUtils {

    /**
     * Everything runs inside one try, so a failure part way, such as a first content child that is
     * not a DrawerLayout, leaves the earlier steps applied and only prints the exception.
     */
    public static void applyWindowTheme(Activity activity, String key, int color) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                final Window window = activity.getWindow();
                if (com.afollestad.appthemeengine.e.m(activity, key)) {
                    window.setStatusBarColor(darken(color));
                } else {
                    window.setStatusBarColor(Color.BLACK);
                }

                if (com.afollestad.appthemeengine.e.o(activity, key)) {
                    window.setNavigationBarColor(color);
                } else {
                    window.setNavigationBarColor(Color.BLACK);
                }

                setTaskDescription(activity, key, color);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Set light status bar if needed
                final View decorView = activity.getWindow().getDecorView();
                boolean isLight;
                // Mode 1 forces the light status bar with dark icons, mode 2 lets c.c_2.b decide
                // from the color, and anything else clears the flag.
                switch (com.afollestad.appthemeengine.e.p(activity, key)) {
                    case 1:
                        isLight = true;
                        break;
                    case 2:
                        isLight = com.afollestad.appthemeengine.c.c_2.b(color);
                        break;
                    default:
                        isLight = false;
                        break;
                }
                // OR and AND-NOT change only the light-status-bar bit, leaving the other
                // visibility flags as they were.
                int systemUiVisibility = decorView.getSystemUiVisibility();
                if (isLight) {
                    decorView.setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    decorView.setSystemUiVisibility(systemUiVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                }
            }

            // This second write replaces the color set above: transparent when e.m is true for the
            // key, so the DrawerLayout background painted below shows through, and black
            // otherwise.
            if (Build.VERSION.SDK_INT >= 21) {
                final int statusBarColor = com.afollestad.appthemeengine.e.m(activity, key) ? Color.TRANSPARENT : Color.BLACK;
                activity.getWindow().setStatusBarColor(statusBarColor);
            }

            if (com.afollestad.appthemeengine.e.m(activity, key)) {
                ((DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                        .setStatusBarBackgroundColor(darken(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    private static void setTaskDescription(Activity activity, String key, int color) {
        try {
            // Needs the app icon to be a BitmapDrawable and the title a String; otherwise the cast
            // fails and the task description is silently left unchanged.
            final ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    (String) activity.getTitle(),
                    ((BitmapDrawable) activity.getApplicationInfo().loadIcon(activity.getPackageManager()))
                            .getBitmap(),
                    color);
            activity.setTaskDescription(taskDescription);
        } catch (Exception e) {
        }
    }

    public static int darken(int color) {
        float[] HSV = new float[3];
        Color.colorToHSV(color, HSV);
        // Scales only brightness by 0.9, so a value of 1.0 becomes 0.9; HSVToColor returns an
        // opaque color, dropping any input alpha.
        HSV[2] *= 0.9f; // value component
        color = Color.HSVToColor(HSV);
        return color;
    }

    public static void setFabTint(FloatingActionButton fab, int color) {
        // One empty state set matches every state, so the button shows this color whether pressed,
        // focused or disabled.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        color
                }
        );

        fab.setBackgroundTintList(stateList);
    }
}
