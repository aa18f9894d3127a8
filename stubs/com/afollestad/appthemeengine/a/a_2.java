// Stand-in for App Theme Engine's activity theme customizer, under the callers' ProGuard name.
// An ATEActivity that implements it gets the style b() returns before its super.onCreate.
package com.afollestad.appthemeengine.a;

public interface a_2 {

    /** Style resource for the activity; 0 for none. */
    int b();
}
