// Stand-in for RxJava's Single under the renamed name the code calls; hands on to
// io.reactivex.Single (it is one, so it also goes wherever a real Single goes).
package a.b;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;

public class u<T> extends Single<T> {
    private final SingleSource<T> source;

    public u(SingleSource<T> source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    static <T> u<T> adapt(SingleSource<T> source) {
        return source instanceof u ? (u<T>) source : new u<T>(source);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /** fromCallable */
    public static <T> u<T> b(Callable<? extends T> callable) {
        return adapt(Single.<T>fromCallable(callable));
    }

    /** create: the emitter's a(value) is onSuccess, a(throwable) onError. */
    public static <T> u<T> a(final x<T> source) {
        return adapt(Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) throws Exception {
                source.a(new v<T>() {
                    @Override public void a(T value) { emitter.onSuccess(value); }
                    @Override public void a(Throwable error) { emitter.onError(error); }
                });
            }
        }));
    }

    /** filter */
    public final k<T> a(Predicate<? super T> predicate) {
        return k.adapt(filter(predicate));
    }

    /** map */
    public final <R> u<R> a(Function<? super T, ? extends R> mapper) {
        return adapt(this.<R>map(mapper));
    }

    /** observeOn */
    public final u<T> a(Scheduler scheduler) {
        return adapt(observeOn(scheduler));
    }

    /** subscribeOn */
    public final u<T> b(Scheduler scheduler) {
        return adapt(subscribeOn(scheduler));
    }

    /** subscribe(onSuccess, onError) */
    public final a.b.b.b_2 a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return m.disposable(subscribe(onSuccess, onError));
    }
}
