// Stand-in for App Theme Engine's activity theme customizer.
// An ATEActivity that implements it gets the style getActivityTheme() returns before its super.onCreate.
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {

    /** Style resource for the activity; 0 for none. */
    int getActivityTheme();
}
