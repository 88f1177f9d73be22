// Stand-in for the ad SDK's ad request (the caller's listener and the placement's ad sources).
// Ads are not served here: it never fills, every load ends in the listener's failure callback.
package com.zjsoft.baseadlib.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d {
    private final Object listener;
    private String sources = "[]";
    private Handler handler;
    private Runnable pending;

    public d(com.zjsoft.baseadlib.a.b.a_2 listener) {
        this.listener = listener;
    }

    public d(com.zjsoft.baseadlib.a.b.b_2 listener) {
        this.listener = listener;
    }

    public d(com.zjsoft.baseadlib.a.b.d listener) {
        this.listener = listener;
    }

    // The placement's ad sources (JSON array text), named in the failure.
    public d setSources(String json) {
        sources = json;
        return this;
    }

    // Starts the load. Like an SDK, it answers after the loader is built: the "no ad" failure is
    // posted to the main thread.
    public void load(final Context context) {
        cancel();
        handler = new Handler(Looper.getMainLooper());
        pending = () -> {
            pending = null;
            fail(context, new b_2("no ad: no fill from " + sources));
        };
        handler.post(pending);
    }

    // Drops an unanswered load (the loader was destroyed).
    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private void fail(Context context, b_2 error) {
        if (listener instanceof com.zjsoft.baseadlib.a.b.a_2) {
            ((com.zjsoft.baseadlib.a.b.a_2) listener).a(context, error);
        } else if (listener instanceof com.zjsoft.baseadlib.a.b.b_2) {
            ((com.zjsoft.baseadlib.a.b.b_2) listener).a(context, error);
        } else if (listener instanceof com.zjsoft.baseadlib.a.b.d) {
            ((com.zjsoft.baseadlib.a.b.d) listener).a(context, error);
        }
    }
}
