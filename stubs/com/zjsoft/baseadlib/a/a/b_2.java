// Stand-in for the ad SDK's interstitial loader. It never fills: like the banner loader, building
// it starts the request, whose listener then hears "no ad"; it is never loaded and never shows.
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

public class b_2 extends a_2 {
    public b_2(Activity activity, d request) {
        super(activity, request);
    }

    // Whether an ad is loaded and ready to show.
    public boolean b() {
        return false;
    }

    // Shows the loaded ad; true when shown.
    public boolean a() {
        return false;
    }
}
