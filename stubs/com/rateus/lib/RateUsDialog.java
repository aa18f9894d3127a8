// Stand-in for the rate-us library's dialog (not served by any registry): a small AlertDialog with
// Rate / No thanks / Later buttons. Each button calls the callback and logs an event; leaving the dialog
// without a choice calls onDismiss. Rating would open the store page, which is not part of this build,
// so the positive button only logs.
package com.rateus.lib;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.rateus.lib.callback.EventLogger;
import com.rateus.lib.callback.RateCallback;

public class RateUsDialog {

    private static final String EVENT = "RateUs";

    public void show(FragmentActivity activity, final RateCallback callback, final EventLogger logger) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onDismiss();
            }
            return;
        }
        final boolean[] answered = {false};
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answered[0] = true;
                String choice;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    choice = "rate";
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    choice = "no_thanks";
                } else {
                    choice = "later";
                }
                if (logger != null) {
                    logger.logEvent(EVENT, "click", choice, 0L);
                }
                if (callback == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.onPositive();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    callback.onNegative();
                } else {
                    callback.onNeutral();
                }
            }
        };
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("Rate us")
                    .setMessage("Enjoying the app? Please take a moment to rate it.")
                    .setPositiveButton("Rate", onClick)
                    .setNegativeButton("No, thanks", onClick)
                    .setNeutralButton("Later", onClick)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!answered[0] && callback != null) {
                        callback.onDismiss();
                    }
                }
            });
            dialog.show();
            if (logger != null) {
                logger.logEvent(EVENT, "show", "", 0L);
            }
        } catch (RuntimeException ex) {
            if (logger != null) {
                logger.logError(EVENT, ex, false);
            }
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }
}
