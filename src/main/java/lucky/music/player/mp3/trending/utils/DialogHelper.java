/*
 * Keeps the one dialog its owner currently shows. showDialog dismisses any earlier dialog before
 * showing the new one. dismissDialog clears the reference whether or not dismissal succeeded, so
 * calling it twice does nothing more.
 */
package lucky.music.player.mp3.trending.utils;

import android.app.Dialog;

/** Shows one dialog at a time for its owner and dismisses it when the owner goes away. */
public class DialogHelper {
    private Dialog dialog;

    public void showDialog(Dialog newDialog) {
        // Closing first means at most one dialog is open. Passing null just closes the current
        // one.
        dismissDialog();
        dialog = newDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window was already detached
            }
        }
        dialog = null;
    }
}
