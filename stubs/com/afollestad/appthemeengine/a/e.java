// Stand-in for App Theme Engine's status bar customizer, under the callers' ProGuard name.
// When an activity implements it, ATE uses these values instead of the Config's for the status bar.
package com.afollestad.appthemeengine.a;

public interface e {

    /** Status bar colour (0 gives a transparent bar). */
    int c();

    /** Light status bar mode: 1 dark icons, 2 decided by the bar colour, anything else light icons. */
    int q_();
}
