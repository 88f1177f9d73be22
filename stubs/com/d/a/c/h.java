// Stand-in for RxBinding 2's SeekBarProgressChangeEvent (not served) under the renamed name the
// code calls: b() the progress, c() whether the user moved the bar.
package com.d.a.c;

public final class h extends f {
    private final int progress;
    private final boolean fromUser;

    h(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }

    /** progress */
    public int b() {
        return progress;
    }

    /** fromUser */
    public boolean c() {
        return fromUser;
    }
}
