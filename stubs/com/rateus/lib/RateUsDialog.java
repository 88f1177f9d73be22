// Stand-in for the rate-us library's dialog: a framework AlertDialog with five stars and Rate /
// Later / Never buttons; four or five stars open the store page, fewer count as feedback.
package com.rateus.lib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.rateus.lib.callback.RateUsErrorListener;
import com.rateus.lib.callback.RateUsListener;

public class RateUsDialog {
    private static final String EVENT = "RateUs";

    public void show(final Context context, final RateUsListener listener, final RateUsErrorListener reporter) {
        final RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1f);
        stars.setRating(5f);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(stars, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));

        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy it, please take a moment to rate it. Thanks for your support!")
                .setView(frame)
                .setPositiveButton("Rate", (d, w) -> {
                    int rating = Math.round(stars.getRating());
                    report(reporter, "rate " + rating, "");
                    if (rating >= 4) {
                        openStore(context, reporter);
                        listener.onRated();
                    } else {
                        listener.onFeedback();
                    }
                })
                .setNegativeButton("Later", (d, w) -> {
                    report(reporter, "later", "");
                    listener.onLater();
                })
                .setNeutralButton("Never", (d, w) -> {
                    report(reporter, "never", "");
                    listener.onNeverAsk();
                })
                .setOnCancelListener(d -> listener.onLater())
                .show();
        report(reporter, "show", "");
    }

    private static void report(RateUsErrorListener reporter, String message, String url) {
        if (reporter != null) reporter.onEvent(EVENT, message, url, System.currentTimeMillis());
    }

    private static void openStore(Context context, RateUsErrorListener reporter) {
        String pkg = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            if (reporter != null) reporter.onError("no store app", e, true);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e2) {
                if (reporter != null) reporter.onError("no browser", e2, true);
            }
        }
    }
}
