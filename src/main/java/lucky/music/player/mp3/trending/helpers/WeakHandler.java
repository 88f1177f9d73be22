/*
 * A main-looper Handler that passes each message to an owner held only weakly, so queued messages
 * don't keep the owner alive. Messages are dropped once the owner is collected, or when the owner
 * is an Activity that has been destroyed.
 */
package lucky.music.player.mp3.trending.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Main-thread Handler that hands messages to its owner while the owner is alive (held weakly). */
public class WeakHandler<T extends WeakHandler.Callback> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        // Bound to the main looper whatever thread constructs it, so handleMessage always runs on
        // the main thread.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = owner.get();
        // A destroyed activity gets nothing more, so self-rescheduling messages stop with it.
        if (callback instanceof Activity && ((Activity) callback).isDestroyed()) {
            return;
        }
        // Null once the owner has been garbage-collected.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message msg);
    }
}
