// Stand-in for App Theme Engine's TintHelper: tints widgets with a
// colour through tint lists (API 21+) or colour filters. The boolean argument says the widget sits on a
// dark background, which only changes the colour of a CheckBox's unchecked state.
package com.afollestad.appthemeengine.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class TintHelper {

    private TintHelper() {
    }

    private static int inactiveColor(boolean darkBackground) {
        return darkBackground ? 0xB3FFFFFF : 0x8A000000;
    }

    private static void filter(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Tints the image of an ImageView. */
    public static void setTint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Tints a ProgressBar for a light background. */
    public static void setTint(ProgressBar progressBar, int color) {
        setTint(progressBar, color, false);
    }

    /** Tints the progress, secondary progress and indeterminate drawables of a ProgressBar. */
    public static void setTint(ProgressBar progressBar, int color, boolean darkBackground) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList tint = ColorStateList.valueOf(color);
            progressBar.setProgressTintList(tint);
            progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(ColorUtil.adjustAlpha(color, 0.4f)));
            progressBar.setIndeterminateTintList(tint);
        } else {
            filter(progressBar.getIndeterminateDrawable(), color);
            filter(progressBar.getProgressDrawable(), color);
        }
    }

    /** Tints a SeekBar: its track as a ProgressBar, and its thumb. */
    public static void setTint(SeekBar seekBar, int color, boolean darkBackground) {
        setTint((ProgressBar) seekBar, color, darkBackground);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
        } else {
            filter(seekBar.getThumb(), color);
        }
    }

    /** Tints a CheckBox: the colour when checked, grey (or white on dark) otherwise. */
    public static void setTint(CheckBox checkBox, int color, boolean darkBackground) {
        int inactive = inactiveColor(darkBackground);
        ColorStateList tint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[0]},
                new int[]{ColorUtil.adjustAlpha(inactive, 0.5f), color, inactive});
        CompoundButtonCompat.setButtonTintList(checkBox, tint);
    }

    /** Tints the underline of an EditText with the colour (faded when disabled). */
    public static void setTint(EditText editText, int color, boolean darkBackground) {
        ColorStateList tint = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{ColorUtil.adjustAlpha(color, 0.4f), color});
        ViewCompat.setBackgroundTintList(editText, tint);
    }
}
