// Stand-in for RxJava's Completable under the renamed name the code calls; hands on to
// io.reactivex.Completable (it is one, so it also goes wherever a real Completable goes).
package a.b;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class b_2 extends Completable {
    private final CompletableSource source;

    public b_2(CompletableSource source) {
        this.source = source;
    }

    static b_2 adapt(CompletableSource source) {
        return source instanceof b_2 ? (b_2) source : new b_2(source);
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    /** fromAction */
    public static b_2 a(Action action) {
        return adapt(Completable.fromAction(action));
    }

    /** timer */
    public static b_2 a(long delay, TimeUnit unit) {
        return adapt(Completable.timer(delay, unit));
    }

    /** andThen */
    public final b_2 b(CompletableSource next) {
        return adapt(andThen(next));
    }

    /** observeOn */
    public final b_2 a(Scheduler scheduler) {
        return adapt(observeOn(scheduler));
    }

    /** subscribeOn */
    public final b_2 b(Scheduler scheduler) {
        return adapt(subscribeOn(scheduler));
    }

    /** subscribe(onComplete, onError) */
    public final a.b.b.b_2 a(Action onComplete, Consumer<? super Throwable> onError) {
        return m.disposable(subscribe(onComplete, onError));
    }
}
