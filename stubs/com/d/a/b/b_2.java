// Stand-in for RxBinding 2's RxView (not served) under the renamed name the code calls, built on
// RxJava: a(view) emits on each click, b(view) on each layout change. Subscribe on the main thread.
package com.d.a.b;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public final class b_2 {
    private static final Object EVENT = new Object();

    /** clicks: sets the view's click listener, cleared on dispose */
    public static Observable<Object> a(final View view) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!emitter.isDisposed()) emitter.onNext(EVENT);
                    }
                });
                emitter.setCancellable(new Cancellable() {
                    @Override public void cancel() { view.setOnClickListener(null); }
                });
            }
        });
    }

    /** layoutChanges: adds a layout-change listener, removed on dispose */
    public static Observable<Object> b(final View view) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                final View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (!emitter.isDisposed()) emitter.onNext(EVENT);
                    }
                };
                view.addOnLayoutChangeListener(listener);
                emitter.setCancellable(new Cancellable() {
                    @Override public void cancel() { view.removeOnLayoutChangeListener(listener); }
                });
            }
        });
    }
}
