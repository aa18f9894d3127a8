package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurred backgrounds made from album art: a box blur on a scaled-down copy, with a colour laid
 * over it.
 */
public class BitmapBlurrer {

    /**
     * The bitmap scaled down by downscale, blurred with the radius, and covered with the overlay
     * colour (ARGB); null when there is no bitmap.
     */
    public static Drawable createBlurredDrawable(Bitmap bitmap, Context context, int downscale, int radius, int overlay) {
        if (!isUsable(bitmap)) {
            return null;
        }
        Bitmap small = scale(bitmap, Math.max(1, bitmap.getWidth() / downscale), Math.max(1, bitmap.getHeight() / downscale));
        Bitmap blurred = blur(small, radius);
        if (blurred != small) {
            recycle(small);
        }
        new Canvas(blurred).drawColor(overlay);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    public static boolean isUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void recycle(Bitmap bitmap) {
        if (isUsable(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * A new bitmap: each pixel the average of the (2 radius + 1) square around it, done as a
     * horizontal then a vertical pass.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        boxPass(pixels, pass, w, h, radius, 1, w);
        boxPass(pass, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages along lines of the given length: step moves along a line, lineStep to the next
     * line.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The bitmap scaled to width x height with rounded corners of radius px, on a transparent
     * background; color is ignored where the bitmap covers it and fills nothing else.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int width, int height, int radius, int color) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Bitmap scaled = scale(bitmap, width, height);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }
}
