// Stand-in for the ad SDK's native (card) loader. It never fills: like the banner loader, building
// it starts the request, whose listener then hears "no ad".
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

public class c_2 extends a_2 {
    public c_2(Activity activity, d request) {
        super(activity, request);
    }
}
