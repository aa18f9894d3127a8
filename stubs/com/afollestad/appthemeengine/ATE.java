// Stand-in for App Theme Engine's ATE class: applies the theme of a key.
// Applying paints solid-coloured support Toolbars with the primary colour (with readable title colours)
// and sets the status/navigation bars as the Config (or the activity's status bar customizer) says.
// Picture themes (primary "colours" 1..3) keep their own bar backgrounds and get white titles.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.appthemeengine.util.ColorUtil;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;

public final class ATE {

    private ATE() {
    }

    /** Applies the theme of key to a view tree. */
    public static void apply(View view, String key) {
        if (view == null) {
            return;
        }
        if (view instanceof Toolbar) {
            applyToToolbar((Toolbar) view, key);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                apply(group.getChildAt(index), key);
            }
        }
    }

    /** Applies the theme of key to the views of a fragment (nothing before its view exists). */
    public static void apply(Fragment fragment, String key) {
        if (fragment != null) {
            apply(fragment.getView(), key);
        }
    }

    /** Applies the theme of key to an activity: its bars and its content views. */
    public static void apply(Activity activity, String key) {
        applyToBars(activity, key);
        apply(activity.findViewById(android.R.id.content), key);
    }

    /** Whether key names the dark theme. */
    public static boolean isDarkTheme(Context context, String key) {
        return Config.isDark(key);
    }

    private static void applyToToolbar(Toolbar toolbar, String key) {
        Context context = toolbar.getContext();
        int primary = Config.primaryColor(context, key);
        int titleColor;
        if (Config.isPictureTheme(primary)) {
            titleColor = Color.WHITE;
        } else {
            // Only a solid background is replaced: transparent toolbars over artwork stay as they are.
            Drawable background = toolbar.getBackground();
            if (!(background instanceof ColorDrawable)
                    || Color.alpha(((ColorDrawable) background).getColor()) != 255) {
                return;
            }
            toolbar.setBackgroundColor(primary);
            titleColor = Config.lightToolbarMode(context, key) == Config.LIGHT_TOOLBAR_ON ? 0xDE000000 : Color.WHITE;
        }
        toolbar.setTitleTextColor(titleColor);
        toolbar.setSubtitleTextColor(ColorUtil.adjustAlpha(titleColor, 0.7f));
    }

    /** Status bar, navigation bar and status bar icon colours. */
    static void applyToBars(Activity activity, String key) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        int primary = Config.primaryColor(activity, key);
        boolean picture = Config.isPictureTheme(primary);
        Integer statusBarColor = null;
        int lightMode;
        if (activity instanceof ATEStatusBarCustomizer) {
            ATEStatusBarCustomizer customizer = (ATEStatusBarCustomizer) activity;
            statusBarColor = customizer.getStatusBarColor();
            lightMode = customizer.getLightStatusBarMode();
        } else {
            lightMode = Config.lightStatusBarMode(activity, key);
            if (!picture && Config.coloredStatusBar(activity, key)) {
                statusBarColor = darker(primary);
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (statusBarColor != null) {
            window.setStatusBarColor(statusBarColor);
        }
        if (!picture && Config.coloredNavigationBar(activity, key)) {
            window.setNavigationBarColor(primary);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int shown = statusBarColor != null ? statusBarColor : Config.usablePrimaryColor(activity, key);
            boolean darkIcons = lightMode == Config.LIGHT_STATUS_BAR_ON
                    || (lightMode == Config.LIGHT_STATUS_BAR_AUTO && Color.alpha(shown) > 0 && ColorUtil.isColorLight(shown));
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.85f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
