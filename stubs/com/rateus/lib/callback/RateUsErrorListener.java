// Stand-in for the rate-us library's reporting callback: analytics events and caught errors.
package com.rateus.lib.callback;

public interface RateUsErrorListener {
    void onEvent(String title, String message, String url, Long currentMillis);

    void onError(String log, Throwable error, boolean isCaught);
}
