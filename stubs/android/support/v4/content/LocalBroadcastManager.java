// Stand-in for the support library's LocalBroadcastManager; hands on to AndroidX
// LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receivers and broadcasts go to the AndroidX manager, so they mix with those used through
 * AndroidX directly, unlike the support class, which keeps its own.
 */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager m =
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        if (instance == null || instance.manager != m) {
            instance = new LocalBroadcastManager(m);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
