/*
 * Builds a list dialog from a menu resource. The constructor runs the callback to fill a menu,
 * keeps the visible items, and wires taps and dismissal back to the same callback. The Builder
 * collects the context, callback and title, and its show() creates the dialog and displays it at
 * once. The dialog is built once per helper and held in a final field.
 */
package lucky.music.player.mp3.trending.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A row's "more" menu: the callback inflates a menu resource and makes items visible, the visible
 * items are shown as a list dialog under the row's title, and the picked item goes back to the
 * callback. onDismiss follows every close, picked or not.
 */
public class PopupMenuHelper {
    private final AlertDialog dialog;

    public interface Callback {
        void onCreateMenu(MenuInflater inflater, Menu menu);

        void onMenuItemClick(MenuItem item);

        void onDismiss();
    }

    private PopupMenuHelper(Context context, final Callback callback, CharSequence title) {
        // A PopupMenu only to get a Menu to inflate into; it is never shown.
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        // The callback fills the menu and decides which items are visible before anything is read
        // from it.
        callback.onCreateMenu(new MenuInflater(context), menu);
        final List<MenuItem> items = new ArrayList<>();
        // Hidden items are skipped. If no item is visible, the dialog shows only its title.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
        }
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = items.get(i).getTitle();
        // items and labels share the same order, so the tapped index which selects the matching
        // MenuItem. A null title shows no title bar.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, (d, which) -> callback.onMenuItemClick(items.get(which)))
                .setOnDismissListener(d -> callback.onDismiss())
                .create();
    }

    public static class Builder {
        private final Context context;
        private final Callback callback;
        private CharSequence title;

        public Builder(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * This is the only way to get a helper: construction and show happen together, and nothing
         * is shown before show() is called.
         */
        public PopupMenuHelper show() {
            PopupMenuHelper helper = new PopupMenuHelper(context, callback, title);
            helper.dialog.show();
            return helper;
        }
    }
}
