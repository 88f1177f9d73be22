// Stand-in for RxJava's Flowable under the renamed name the code calls; hands on to
// io.reactivex.Flowable (it is one, so it also goes wherever a real Flowable goes).
package a.b;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class f_2<T> extends Flowable<T> {
    private final Flowable<T> source;

    public f_2(Flowable<T> source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    static <T> f_2<T> adapt(Flowable<T> source) {
        return source instanceof f_2 ? (f_2<T>) source : new f_2<T>(source);
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }

    /** defer */
    public static <T> f_2<T> a(Callable<? extends Publisher<? extends T>> supplier) {
        return adapt(Flowable.<T>defer(supplier));
    }

    /** share */
    public final f_2<T> g() {
        return adapt(share());
    }

    /** onBackpressureLatest */
    public final f_2<T> b() {
        return adapt(onBackpressureLatest());
    }

    /** ofType */
    public final <U> f_2<U> b(Class<U> type) {
        return adapt(ofType(type));
    }

    /** filter */
    public final f_2<T> a(Predicate<? super T> predicate) {
        return adapt(filter(predicate));
    }

    /** debounce */
    public final f_2<T> a(long timeout, TimeUnit unit) {
        return adapt(debounce(timeout, unit));
    }

    /** observeOn */
    public final f_2<T> a(Scheduler scheduler) {
        return adapt(observeOn(scheduler));
    }

    /** subscribeOn */
    public final f_2<T> b(Scheduler scheduler) {
        return adapt(subscribeOn(scheduler));
    }

    /** subscribe(onNext, onError) */
    public final a.b.b.b_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return m.disposable(subscribe(onNext, onError));
    }
}
