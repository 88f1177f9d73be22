// Stand-in for RxJava's Schedulers under the renamed name the code calls; hands on to
// io.reactivex.schedulers.Schedulers: b() io, c() computation, d() single (one background
// thread, so the player commands sent through it run in order).
package a.b.i;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    /** io */
    public static Scheduler b() {
        return Schedulers.io();
    }

    /** computation */
    public static Scheduler c() {
        return Schedulers.computation();
    }

    /** single */
    public static Scheduler d() {
        return Schedulers.single();
    }
}
