/*
 * Compact player widget provider whose updateWidget hands playback extras to
 * SmallWidgetIntentService through the shared intent queue, so layout building and album art
 * loading run off the receiver. When the storage read permission is required but missing, it
 * instead draws a bare layout whose only action opens the main activity. Add and remove events are
 * reported to analytics.
 */
package power.musicplayer.audioplayer.mp3player.widgets.desktop;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.permissions.PermissionUtils;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.IntentQueue;

public class SmallWidget extends BaseWidget {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Uses the same category and action strings as StandardWidget; only the last argument
        // tells them apart.
        Analytics.logEvent(context, "\u684c\u9762\u5c0f\u63d2\u4ef6", "\u6dfb\u52a0", "SmallWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Analytics.logEvent(context, "\u684c\u9762\u5c0f\u63d2\u4ef6", "\u79fb\u9664", "SmallWidget");
    }

    @Override
    void updateWidget(Context context, Bundle extras) {
        Log.d("SmallWidget", "update widget" + AppUtils.bundleToString(extras));
        // A null bundle, as passed for non-app broadcasts, queues nothing when permission is held
        // or not needed.
        if (AppUtils.requiresRuntimePermission()) {
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (extras != null) {
                    Intent intent = new Intent(context, SmallWidgetIntentService.class);
                    intent.putExtras(extras);
                    IntentQueue.getInstance().startOrQueue(context, intent);
                }
            } else {
                // Placeholder path: a fresh layout with only the cover click set, so the play
                // controls carry no actions until permission is granted and a later update runs
                // the service.
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_small);


                Intent toMain = new Intent(context, MainActivity.class);
                toMain.putExtra("Sender", "SmallWidget");
                toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                rv.setOnClickPendingIntent(R.id.imageView_cover,
                        PendingIntent.getActivity(context, 4, toMain, PendingIntent.FLAG_UPDATE_CURRENT));
                ComponentName thisWidget = new ComponentName(context, SmallWidget.class);
                manager.updateAppWidget(thisWidget, rv);
            }
        } else {
            if (extras != null) {
                Intent intent = new Intent(context, SmallWidgetIntentService.class);
                intent.putExtras(extras);
                IntentQueue.getInstance().startOrQueue(context, intent);
            }
        }
    }
}
