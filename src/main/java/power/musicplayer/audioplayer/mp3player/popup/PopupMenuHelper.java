/*
 * Lets a callback fill a menu, then shows that menu's visible items as a titled list dialog. The
 * builder collects the context, callback and title. show() constructs the helper, and its
 * constructor does all the work: it inflates, filters, lists and shows the dialog. The callback
 * then receives the picked item and hears when the dialog closes.
 */
package power.musicplayer.audioplayer.mp3player.popup;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of the visible items of a menu, shown as a dialog; a pick goes to the callback,
 * then the dialog closes.
 */
public class PopupMenuHelper {

    public interface PopupMenuCallback {
        default void onCreateMenu(MenuInflater inflater, Menu menu) {
        }

        default void onMenuItemSelected(MenuItem item) {
        }

        /**
         * Runs whenever the dialog closes, after a pick or otherwise; it is the only method a
         * callback must implement.
         */
        void onDismiss();
    }

    private PopupMenuHelper(Context context, PopupMenuCallback callback, String title) {
        Menu menu = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        // The menu starts empty, so the callback alone decides its items and their order.
        callback.onCreateMenu(inflater, menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        // The titles array matches the filtered list, so a row's index also indexes items.
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(titles, (dialog, which) -> {
                    // which counts only visible items. For example, if the second of three items
                    // is hidden, row 1 is the third menu item.
                    callback.onMenuItemSelected(items.get(which));
                })
                .setOnDismissListener(dialog -> callback.onDismiss())
                .show();
    }

    public static class PopupMenuBuilder {

        private final Context context;
        private final PopupMenuCallback callback;
        private String title;

        public PopupMenuBuilder(Context context, PopupMenuCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public PopupMenuBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Builds the menu and shows it. */
        public PopupMenuHelper show() {
            // The title may still be null here if setTitle was never called.
            return new PopupMenuHelper(context, callback, title);
        }
    }
}
