// Stand-in for RxBinding 2's SeekBarStartChangeEvent (not served) under the renamed name the code
// calls: the user started touching the bar.
package com.d.a.c;

public final class i extends f {
    i() {
    }
}
