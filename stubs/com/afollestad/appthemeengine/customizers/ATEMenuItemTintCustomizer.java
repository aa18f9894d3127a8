// Stand-in for App Theme Engine's menu item tint customizer.
// An ATEActivity that implements it tints the icon of each menu item for which hasMenuItemTint(id) is true
// with getMenuItemTint(id).
package com.afollestad.appthemeengine.customizers;

public interface ATEMenuItemTintCustomizer {

    /** Whether the menu item with this id gets its own tint. */
    boolean hasMenuItemTint(int menuItemId);

    /** The tint colour of that menu item. */
    int getMenuItemTint(int menuItemId);
}
