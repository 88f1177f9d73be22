// Stand-in for the rate-us library's answer callback: which button the user chose.
package com.rateus.lib.callback;

public interface RateUsListener {
    /** Rated high and sent to the store page. */
    void onRated();

    /** Rated low: the user would rather give feedback. */
    void onFeedback();

    void onNeverAsk();

    void onLater();
}
