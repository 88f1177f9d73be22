// Stand-in for RxJava's CompositeDisposable under the renamed name the code calls; hands on to
// io.reactivex.disposables.CompositeDisposable. a(d) add, b(d) remove (disposes it), c() clear,
// a() dispose.
package a.b.b;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class a_2 implements b_2 {
    private final CompositeDisposable set = new CompositeDisposable();

    /** add */
    public boolean a(Disposable d) {
        return set.add(d);
    }

    /** remove */
    public boolean b(Disposable d) {
        return set.remove(d);
    }

    /** clear */
    public void c() {
        set.clear();
    }

    @Override
    public void dispose() {
        set.dispose();
    }

    @Override
    public boolean isDisposed() {
        return set.isDisposed();
    }
}
