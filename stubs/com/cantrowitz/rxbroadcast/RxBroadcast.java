// Stand-in for RxBroadcast (not served), built on RxJava: fromLocalBroadcast(context, filter)
// emits the intents sent through the app's LocalBroadcastManager (that is how the code sends the
// broadcast it listens for); the receiver is unregistered on dispose.
package com.cantrowitz.rxbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public final class RxBroadcast {
    public static Observable<Intent> fromLocalBroadcast(final Context context, final IntentFilter filter) {
        return Observable.create(new ObservableOnSubscribe<Intent>() {
            @Override
            public void subscribe(final ObservableEmitter<Intent> emitter) {
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (!emitter.isDisposed()) emitter.onNext(intent);
                    }
                };
                manager.registerReceiver(receiver, filter);
                emitter.setCancellable(new Cancellable() {
                    @Override public void cancel() { manager.unregisterReceiver(receiver); }
                });
            }
        });
    }
}
