// Stand-in for RxBinding 2's SeekBarChangeEvent (not served) under the renamed name the code
// calls: the base of the events com.d.a.c.d emits.
package com.d.a.c;

public abstract class f {
    f() {
    }
}
