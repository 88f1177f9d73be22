// Stand-in for the ad SDK's "funny" ad (a card over an animated effects layer). Ads are not served
// here: it never fills, so its request only reports "no ad" and nothing is ever shown.
package com.zjsoft.funnyad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class a_2 {
    // What the app supplies: the request, a backup request, the show interval and the effects.
    public interface a_3 {
        com.zjsoft.baseadlib.a.d a();

        com.zjsoft.baseadlib.a.d b();

        int c();

        List<com.zjsoft.funnyad.effects.d> d();
    }

    // Close callbacks: closed, and the close button tapped.
    public interface c_2 {
        void a();

        void b();
    }

    private com.zjsoft.baseadlib.a.d request;
    private View adView;

    // Starts loading: the request, or the backup when there is none.
    public a_2(Activity activity, a_3 source) {
        request = source.a();
        if (request == null) {
            request = source.b();
        }
        if (request != null) {
            request.load(activity);
        }
    }

    // The close callbacks; nothing is ever shown, so it never closes and they are not kept.
    public void a(c_2 listener) {
    }

    // The loaded ad's view, handed in from the request's loaded callback.
    public void a(View view) {
        adView = view;
    }

    // Shows the ad in the container; without a loaded view there is nothing to show.
    public void a(FrameLayout container) {
        if (adView != null && adView.getParent() == null) {
            container.addView(adView);
        }
    }

    // Destroys the ad: an unanswered load is dropped and the view detached.
    public void b(Activity activity) {
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
