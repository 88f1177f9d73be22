// Stand-in for material-dialogs' MaterialDialog under its renamed name f, with its Builder f.a_2:
// a framework AlertDialog with title, content, buttons, a single-choice list and their callbacks.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class f extends MaterialDialog {

    protected f(Context context) {
        super(context);
    }

    public interface ButtonCallback {
        void onClick(f dialog, DialogAction which);
    }

    public interface SingleChoiceCallback {
        /** A tapped list item; the dialog closes afterwards. */
        boolean onSelection(f dialog, View itemView, int which, CharSequence text);
    }

    public static class a_2 {
        private final Context context;
        private CharSequence title, content, positive, negative;
        private ButtonCallback onPositive, onNegative;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private SingleChoiceCallback onChoice;

        public a_2(Context context) {
            this.context = context;
        }

        /** Title. */
        public a_2 a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Content text. */
        public a_2 b(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** Positive button text. */
        public a_2 c(int textRes) {
            positive = context.getText(textRes);
            return this;
        }

        /** Negative button text. */
        public a_2 d(int textRes) {
            negative = context.getText(textRes);
            return this;
        }

        /** Called when the positive button is pressed; the dialog then closes. */
        public a_2 a(ButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** Called when the negative button is pressed; the dialog then closes. */
        public a_2 b(ButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** List items. */
        public a_2 a(CharSequence... items) {
            this.items = items;
            return this;
        }

        /** Single choice over the items: selectedIndex is checked first (-1 none). */
        public a_2 a(int selectedIndex, SingleChoiceCallback callback) {
            this.selectedIndex = selectedIndex;
            this.onChoice = callback;
            return this;
        }

        /** Builds the dialog without showing it. */
        public f b() {
            final f dialog = new f(context);
            dialog.setUp(title, content,
                    positive, onPositive == null ? null : () -> onPositive.onClick(dialog, DialogAction.POSITIVE),
                    negative, onNegative == null ? null : () -> onNegative.onClick(dialog, DialogAction.NEGATIVE));
            if (items != null) {
                ListView list = new ListView(context);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<>(context,
                        android.R.layout.simple_list_item_single_choice, items));
                if (selectedIndex >= 0 && selectedIndex < items.length) {
                    list.setItemChecked(selectedIndex, true);
                }
                list.setOnItemClickListener((parent, view, position, id) -> {
                    // Every tap runs the callback, its boolean return is ignored, and the dialog
                    // then always closes. In material-dialogs, that return decides whether the
                    // tapped item becomes the checked one.
                    if (onChoice != null) onChoice.onSelection(dialog, view, position, items[position]);
                    dialog.dismiss();
                });
                dialog.setView(list);
            }
            return dialog;
        }

        /** Builds and shows the dialog. */
        public f c() {
            f dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
