/*
 * Static shortcut widget: each onUpdate builds one layout whose cover opens the main activity and
 * pushes it to every IconWidget instance at once by component name, without using the ids passed
 * in.
 */
package power.musicplayer.audioplayer.mp3player.widgets.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;

public class IconWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_icon);


        // CLEAR_TOP with SINGLE_TOP brings back a running main activity, clearing activities above
        // it and delivering the intent to it, instead of creating another copy.
        rv.setOnClickPendingIntent(R.id.imageView_cover,
                PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName thisWidget = new ComponentName(context, IconWidget.class);
        appWidgetManager.updateAppWidget(thisWidget, rv);
    }
}
