// Stand-in for the material icon library's drawable builder, MaterialDrawableBuilder (not served by
// any registry). It builds a plain placeholder, not icon artwork: a round dot in the chosen colour,
// half the chosen size, centred in a square of that size.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class MaterialDrawableBuilder {

    /** The icons callers ask for. */
    public enum IconValue {
        SHUFFLE
    }

    private final Context context;
    private IconValue icon = IconValue.SHUFFLE;
    private int sizePx;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
        this.sizePx = dpToPx(24);
    }

    /** A builder for the given context. */
    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    /** Sets the icon. */
    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    /** Sets the size in dp. */
    public MaterialDrawableBuilder setSizeDp(int sizeDp) {
        this.sizePx = dpToPx(sizeDp);
        return this;
    }

    /** Sets the colour. */
    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /** Builds the placeholder drawable. */
    public Drawable build() {
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(color);
        int inset = sizePx / 4;
        dot.setIntrinsicWidth(sizePx - 2 * inset);
        dot.setIntrinsicHeight(sizePx - 2 * inset);
        Drawable drawable = new InsetDrawable(dot, inset);
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }

    private int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
