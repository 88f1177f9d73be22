// Stand-in for RxJava's Observable under the renamed name the code calls; hands on to
// io.reactivex.Observable (it is one, so it also goes wherever a real Observable goes).
package a.b;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class m<T> extends Observable<T> {
    private final ObservableSource<T> source;

    public m(ObservableSource<T> source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    static <T> m<T> adapt(ObservableSource<T> source) {
        return source instanceof m ? (m<T>) source : new m<T>(source);
    }

    /** Wraps a real Disposable as the renamed one. */
    static a.b.b.b_2 disposable(final Disposable d) {
        return new a.b.b.b_2() {
            @Override public void dispose() { d.dispose(); }
            @Override public boolean isDisposed() { return d.isDisposed(); }
        };
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** interval */
    public static m<Long> a(long period, TimeUnit unit) {
        return adapt(Observable.interval(period, unit));
    }

    /** fromCallable */
    public static <T> m<T> a(Callable<? extends T> callable) {
        return adapt(Observable.<T>fromCallable(callable));
    }

    /** zip */
    public static <T1, T2, R> m<R> a(ObservableSource<? extends T1> first, ObservableSource<? extends T2> second,
                                     BiFunction<? super T1, ? super T2, ? extends R> zipper) {
        return adapt(Observable.<T1, T2, R>zip(first, second, zipper));
    }

    /** combineLatest */
    public static <T1, T2, R> m<R> b(ObservableSource<? extends T1> first, ObservableSource<? extends T2> second,
                                     BiFunction<? super T1, ? super T2, ? extends R> combiner) {
        return adapt(Observable.<T1, T2, R>combineLatest(first, second, combiner));
    }

    /** filter */
    public final m<T> a(Predicate<? super T> predicate) {
        return adapt(filter(predicate));
    }

    /** map */
    public final <R> m<R> e(Function<? super T, ? extends R> mapper) {
        return adapt(this.<R>map(mapper));
    }

    /** flatMapSingle */
    public final <R> m<R> d(Function<? super T, ? extends SingleSource<? extends R>> mapper) {
        return adapt(this.<R>flatMapSingle(mapper));
    }

    /** first(defaultItem) */
    public final u<T> d(T defaultItem) {
        return u.adapt(first(defaultItem));
    }

    /** blockingFirst(defaultItem) */
    public final T c(T defaultItem) {
        return blockingFirst(defaultItem);
    }

    /** distinctUntilChanged */
    public final m<T> f() {
        return adapt(distinctUntilChanged());
    }

    /** toFlowable */
    public final f_2<T> a(BackpressureStrategy strategy) {
        return f_2.adapt(toFlowable(strategy));
    }

    /** observeOn */
    public final m<T> a(Scheduler scheduler) {
        return adapt(observeOn(scheduler));
    }

    /** subscribeOn */
    public final m<T> b(Scheduler scheduler) {
        return adapt(subscribeOn(scheduler));
    }

    /** debounce */
    public final m<T> b(long timeout, TimeUnit unit) {
        return adapt(debounce(timeout, unit));
    }

    /** throttleFirst */
    public final m<T> c(long window, TimeUnit unit) {
        return adapt(throttleFirst(window, unit));
    }

    /** subscribe(onNext, onError) */
    public final a.b.b.b_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return disposable(subscribe(onNext, onError));
    }
}
