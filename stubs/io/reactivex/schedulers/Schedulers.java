// Stand-in for RxJava's own io.reactivex.schedulers.Schedulers: the code also calls it by its real
// name with the renamed member b() (io), which the jar lacks, so this class replaces the jar's.
// Beside b() it has the members RxJava's operators and the stand-ins call, on RxJava's own
// schedulers and RxJavaPlugins hooks.
package io.reactivex.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class Schedulers {
    static final Scheduler SINGLE = RxJavaPlugins.initSingleScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() { return new SingleScheduler(); }
    });
    static final Scheduler COMPUTATION = RxJavaPlugins.initComputationScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() { return new ComputationScheduler(); }
    });
    static final Scheduler IO = RxJavaPlugins.initIoScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() { return new IoScheduler(); }
    });
    static final Scheduler TRAMPOLINE = TrampolineScheduler.instance();

    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(COMPUTATION);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(IO);
    }

    /** io, under the renamed name the code calls */
    public static Scheduler b() {
        return io();
    }

    public static Scheduler trampoline() {
        return TRAMPOLINE;
    }

    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(SINGLE);
    }
}
