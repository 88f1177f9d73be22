// Stand-in for RxJava's SingleEmitter (the code never names it, only calls it): a(value) is
// onSuccess, a(throwable) onError; a.b.u.a hands both on to io.reactivex.SingleEmitter.
package a.b;

public interface v<T> {
    void a(T value);

    void a(Throwable error);
}
