// Stand-in for the ad SDK's banner loader. It never fills: building it starts the request, whose
// listener then hears "no ad".
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

public class a_2 {
    private d request;

    public a_2(Activity activity, d request) {
        this.request = request;
        if (request != null) {
            request.load(activity);
        }
    }

    // Destroys the loader; an unanswered load is dropped.
    public void a(Activity activity) {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
