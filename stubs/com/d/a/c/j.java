// Stand-in for RxBinding 2's SeekBarStopChangeEvent (not served) under the renamed name the code
// calls: the user stopped touching the bar.
package com.d.a.c;

public final class j extends f {
    j() {
    }
}
