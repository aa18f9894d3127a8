/*
 * Puts a drawable resource into a RemoteViews or an ImageView, choosing by API level. From
 * Lollipop on, the resource id is passed straight through; on older versions the drawable is
 * loaded through AppCompatDrawableManager instead.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

public class DrawableUtils {

    public static void setRemoteImageResource(Context context, RemoteViews remoteViews, int id, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewResource(id, resId);
        } else {
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resId);
            // The drawable is rasterised at its intrinsic size, so a drawable without one
            // (reported as -1) makes createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable draws into its bounds, which start empty, so without this call nothing
            // would be drawn into the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            remoteViews.setImageViewBitmap(id, bitmap);
        }
    }

    public static void setImageResourceCompat(Context context, ImageView imageView, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, resId));
        }
    }
}
