// Stand-in for the material icon library's drawable builder (not served by any registry), under the
// callers' ProGuard name. It builds a plain placeholder, not icon artwork: a round dot in the chosen
// colour, half the chosen size, centred in a square of that size.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class a_2 {

    /** The icons callers ask for. */
    public enum b_2 {
        SHUFFLE
    }

    private final Context context;
    private b_2 icon = b_2.SHUFFLE;
    private int sizePx;
    private int color = Color.BLACK;

    private a_2(Context context) {
        this.context = context;
        this.sizePx = dpToPx(24);
    }

    /** A builder for the given context. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Sets the icon. */
    public a_2 a(b_2 icon) {
        this.icon = icon;
        return this;
    }

    /** Sets the size in dp. */
    public a_2 b(int sizeDp) {
        this.sizePx = dpToPx(sizeDp);
        return this;
    }

    /** Sets the colour. */
    public a_2 d(int color) {
        this.color = color;
        return this;
    }

    /** Builds the placeholder drawable. */
    public Drawable a() {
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
