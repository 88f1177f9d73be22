// Stand-in for RxJava's Maybe (what the renamed Single's filter returns; the code never names
// it); hands on to io.reactivex.Maybe.
package a.b;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class k<T> extends Maybe<T> {
    private final MaybeSource<T> source;

    public k(MaybeSource<T> source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    static <T> k<T> adapt(MaybeSource<T> source) {
        return source instanceof k ? (k<T>) source : new k<T>(source);
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /** map */
    public final <R> k<R> a(Function<? super T, ? extends R> mapper) {
        return adapt(this.<R>map(mapper));
    }

    /** observeOn */
    public final k<T> a(Scheduler scheduler) {
        return adapt(observeOn(scheduler));
    }

    /** subscribeOn */
    public final k<T> b(Scheduler scheduler) {
        return adapt(subscribeOn(scheduler));
    }

    /** subscribe(onSuccess, onError) */
    public final a.b.b.b_2 a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return m.disposable(subscribe(onSuccess, onError));
    }
}
