// Stand-in for App Theme Engine's menu item tint customizer, under the callers' ProGuard name.
// An ATEActivity that implements it tints the icon of each menu item for which a(id) is true with b(id).
package com.afollestad.appthemeengine.a;

public interface f {

    /** Whether the menu item with this id gets its own tint. */
    boolean a(int menuItemId);

    /** The tint colour of that menu item. */
    int b(int menuItemId);
}
