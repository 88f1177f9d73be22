// Stand-in for the ad SDK's interstitial ad listener. The stand-in SDK never fills: only the
// failure callback is ever called.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;

public interface b_2 {
    void a(Context context); // loaded

    void b(Context context); // closed

    void a(Context context, com.zjsoft.baseadlib.a.b_2 error); // failed

    void c(Context context); // clicked
}
