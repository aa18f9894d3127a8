// Stand-in for App Theme Engine's status bar customizer.
// When an activity implements it, ATE uses these values instead of the Config's for the status bar.
package com.afollestad.appthemeengine.customizers;

public interface ATEStatusBarCustomizer {

    /** Status bar colour (0 gives a transparent bar). */
    int getStatusBarColor();

    /** Light status bar mode: 1 dark icons, 2 decided by the bar colour, anything else light icons. */
    int getLightStatusBarMode();
}
