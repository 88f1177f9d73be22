// Stand-in for the ad SDK's banner ad listener. The stand-in SDK never fills: only the failure
// callback is ever called.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;
import android.view.View;

public interface a_2 {
    void a(Context context, View view); // loaded, with the banner view

    void a(Context context, com.zjsoft.baseadlib.a.b_2 error); // failed

    void c(Context context); // clicked
}
