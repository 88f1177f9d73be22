// Stand-in for the theme engine's base activity: themes itself from its customizer's style and
// its config key (a()), and can put the key's background image behind a window.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof com.afollestad.appthemeengine.a.a_2) {
            int style = ((com.afollestad.appthemeengine.a.a_2) this).b();
            if (style != 0) setTheme(style);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        a_2.b(this, a());
    }

    /** The config key this activity is themed from; null means the default config. */
    public String a() {
        return null;
    }

    /** Puts the committed background image (background-image themes) behind the activity's window. */
    public static void a(Activity activity) {
        String key = activity instanceof ATEActivity ? ((ATEActivity) activity).a() : null;
        int res = e.backgroundRes(activity, key);
        if (res != 0) activity.getWindow().setBackgroundDrawableResource(res);
    }
}
