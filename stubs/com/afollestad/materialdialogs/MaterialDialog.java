// Stand-in for material-dialogs' MaterialDialog (real name): a framework AlertDialog with the title,
// content, buttons and callbacks its Builder was given. f is the same dialog under its renamed name.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds on the framework AlertDialog, so the title, message and buttons look like the platform
 * dialog. Material-dialogs' own MaterialDialog is a plain Dialog that inflates its own material
 * layout.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** Sets the title, content and the two buttons; a button with no text is left out. */
    void setUp(CharSequence title, CharSequence content, CharSequence positive,
               final Runnable onPositive, CharSequence negative, final Runnable onNegative) {
        if (title != null) setTitle(title);
        if (content != null) setMessage(content);
        if (positive != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, positive, (d, w) -> {
                if (onPositive != null) onPositive.run();
            });
        }
        if (negative != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, negative, (d, w) -> {
                if (onNegative != null) onNegative.run();
            });
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positive, negative;
        private SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Content text. */
        public Builder b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Positive button text. */
        public Builder c(int textRes) {
            positive = context.getText(textRes);
            return this;
        }

        /** Negative button text. */
        public Builder d(int textRes) {
            negative = context.getText(textRes);
            return this;
        }

        /** Called when the positive button is pressed; the dialog then closes. */
        public Builder a(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** Called when the negative button is pressed; the dialog then closes. */
        public Builder b(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog c() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setUp(title, content,
                    positive, onPositive == null ? null : () -> onPositive.onClick(dialog, DialogAction.POSITIVE),
                    negative, onNegative == null ? null : () -> onNegative.onClick(dialog, DialogAction.NEGATIVE));
            dialog.show();
            return dialog;
        }
    }
}
