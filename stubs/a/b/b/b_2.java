// Stand-in for RxJava's Disposable under the renamed name the code calls: a() is dispose(),
// p_() isDisposed(). It is an io.reactivex.disposables.Disposable.
package a.b.b;

import io.reactivex.disposables.Disposable;

public interface b_2 extends Disposable {
    /** dispose */
    default void a() {
        dispose();
    }

    /** isDisposed */
    default boolean p_() {
        return isDisposed();
    }
}
