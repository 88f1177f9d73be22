// Stand-in for RxBinding 2's RxSeekBar (not served) under the renamed name the code calls, built
// on RxJava: a(seekBar) emits the bar's change events (h progress, i start, j stop; all f).
// Subscribe on the main thread; the listener is cleared on dispose.
package com.d.a.c;

import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public final class d {
    /** changeEvents */
    public static Observable<f> a(final SeekBar view) {
        return Observable.create(new ObservableOnSubscribe<f>() {
            @Override
            public void subscribe(final ObservableEmitter<f> emitter) {
                view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!emitter.isDisposed()) emitter.onNext(new h(progress, fromUser));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (!emitter.isDisposed()) emitter.onNext(new i());
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (!emitter.isDisposed()) emitter.onNext(new j());
                    }
                });
                emitter.setCancellable(new Cancellable() {
                    @Override public void cancel() { view.setOnSeekBarChangeListener(null); }
                });
            }
        });
    }
}
