/*
 * Colours an activity's system bars and its task entry from app theme engine Config for a given
 * activity tag, and offers colour helpers. applyStatusBarColors first sets the status and
 * navigation bar colours and the task description on Lollipop or later. It then sets the status
 * bar icon contrast on Marshmallow or later, overrides the status bar colour, and paints the
 * drawer's status bar background. darkenColor supplies the darker shade, and applyFabTint gives a
 * button one tint for every state.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.afollestad.appthemeengine.util.ColorUtil;
import com.afollestad.appthemeengine.Config;

public class StatusBarUtils {

    /**
     * Every step sits in one try block, so the first exception skips all later steps and goes to
     * printStackTrace.
     */
    public static void applyStatusBarColors(final Activity activity, final String activityTag, final int statusBarColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // 状态栏和导航栏颜色设置
                if (Config.coloredStatusBar(activity, activityTag)) {
                    // 状态栏颜色设置
                    window.setStatusBarColor(darkenColor(statusBarColor));
                } else {
                    // 纯黑状态栏
                    window.setStatusBarColor(Color.BLACK);
                }
                // The navigation bar takes the colour unchanged, while the status bar above uses
                // the darkened shade.
                if (Config.coloredNavigationBar(activity, activityTag)) {
                    // 导航栏颜色设置
                    window.setNavigationBarColor(statusBarColor);
                } else {
                    // 黑色导航栏
                    window.setNavigationBarColor(Color.BLACK);
                }
                // 应用TaskDescription颜色
                applyTaskDescription(activity, activityTag, statusBarColor);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 状态栏文字颜色
                View view = activity.getWindow().getDecorView();
                boolean dark;
                // LIGHT_STATUS_BAR_ON always gives dark icons, LIGHT_STATUS_BAR_AUTO lets ColorUtil.isColorLight decide from the colour, and any other
                // value gives light icons.
                switch (Config.lightStatusBarMode(activity, activityTag)) {
                    case Config.LIGHT_STATUS_BAR_ON:
                        dark = true;
                        break;
                    case Config.LIGHT_STATUS_BAR_AUTO:
                        dark = ColorUtil.isColorLight(statusBarColor);
                        break;
                    default:
                        dark = false;
                        break;
                }
                // Only the LIGHT_STATUS_BAR bit changes: OR sets it and AND with its complement
                // clears it, so other system UI flags keep their values.
                int flags = view.getSystemUiVisibility();
                if (dark) {
                    flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                view.setSystemUiVisibility(flags);
            }
            // This runs after the first block and replaces the colour set there: transparent when
            // Config.coloredStatusBar holds, black otherwise. With a transparent bar, the darkened colour comes from
            // the DrawerLayout below instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 设置status bar的颜色
                int statusBarColorInt = Color.BLACK;
                if (Config.coloredStatusBar(activity, activityTag)) {
                    statusBarColorInt = Color.TRANSPARENT;
                }
                activity.getWindow().setStatusBarColor(statusBarColorInt);
            }
            // 侧边栏状态栏背景色
            if (Config.coloredStatusBar(activity, activityTag)) {
                // The first child of the content view must be a DrawerLayout; any other view there
                // throws ClassCastException, which the outer catch prints.
                DrawerLayout drawerLayout = (DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                drawerLayout.setStatusBarBackgroundColor(darkenColor(statusBarColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TargetApi does not gate the call; it is reached only from the Lollipop branch of
     * applyStatusBarColors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyTaskDescription(final Activity activity, final String activityTag, int color) {
        try {
            // A title that is not a String, or an app icon that is not a BitmapDrawable, throws
            // here. The catch drops it, and the task entry keeps its defaults.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription((String) activity.getTitle(), ((BitmapDrawable) activity.getApplicationInfo().loadIcon(activity.getPackageManager())).getBitmap(), color);
            activity.setTaskDescription(taskDescription);
        } catch (Exception ex) {
            // ignore
        }
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value is scaled, keeping hue and saturation; for example, value 1.0 becomes
        // 0.9 and 0.5 becomes 0.45. The result is opaque whatever the input alpha.
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    public static void applyFabTint(final FloatingActionButton fab, final int color) {
        // A state list holding one empty state set matches every state, so the button shows the
        // same colour when pressed, focused or disabled.
        fab.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
    }
}
