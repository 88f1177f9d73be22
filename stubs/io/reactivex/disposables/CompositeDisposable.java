// Stand-in for RxJava's own io.reactivex.disposables.CompositeDisposable: the code also calls it
// by its real name with the renamed members a(d) (add), a() (dispose) and c() (clear), which the
// jar lacks, so this class replaces the jar's. Beside those it has the members RxJava's own
// schedulers and operators call.
package io.reactivex.disposables;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    private Set<Disposable> resources;
    private volatile boolean disposed;

    public CompositeDisposable() {
    }

    @Override
    public void dispose() {
        if (disposed) return;
        Set<Disposable> set;
        synchronized (this) {
            if (disposed) return;
            disposed = true;
            set = resources;
            resources = null;
        }
        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean add(Disposable d) {
        if (d == null) throw new NullPointerException("d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    if (resources == null) resources = new LinkedHashSet<Disposable>();
                    resources.add(d);
                    return true;
                }
            }
        }
        d.dispose();
        return false;
    }

    public boolean remove(Disposable d) {
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        if (d == null) throw new NullPointerException("Disposable item is null");
        if (disposed) return false;
        synchronized (this) {
            if (disposed || resources == null) return false;
            return resources.remove(d);
        }
    }

    public void clear() {
        if (disposed) return;
        Set<Disposable> set;
        synchronized (this) {
            if (disposed) return;
            set = resources;
            resources = null;
        }
        disposeAll(set);
    }

    public int size() {
        if (disposed) return 0;
        synchronized (this) {
            return disposed || resources == null ? 0 : resources.size();
        }
    }

    /** add, under the renamed name the code calls */
    public boolean a(Disposable d) {
        return add(d);
    }

    /** dispose, under the renamed name the code calls */
    public void a() {
        dispose();
    }

    /** clear, under the renamed name the code calls */
    public void c() {
        clear();
    }

    private static void disposeAll(Set<Disposable> set) {
        if (set == null) return;
        List<Throwable> errors = null;
        for (Disposable d : set) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) errors = new ArrayList<Throwable>();
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) throw ExceptionHelper.wrapOrThrow(errors.get(0));
            throw new CompositeException(errors);
        }
    }
}
