// Stand-in for the support library's LocalBroadcastManager, under its real and renamed member
// names; hands on to AndroidX LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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

    /** getInstance */
    public static LocalBroadcastManager a(Context context) {
        return getInstance(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /** registerReceiver */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /** unregisterReceiver */
    public void a(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /** sendBroadcast */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
