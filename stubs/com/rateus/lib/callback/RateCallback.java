// Stand-in for the rate-us library's answer callback (not served by any registry).
package com.rateus.lib.callback;

public interface RateCallback {

    /** The user chose to rate. */
    void onPositive();

    /** The user declined. */
    void onNegative();

    /** The user asked to be reminded later. */
    void onNeutral();

    /** The dialog went away without a choice. */
    void onDismiss();
}
