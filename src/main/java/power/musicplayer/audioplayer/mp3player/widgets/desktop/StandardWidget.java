/*
 * Standard-size player widget provider built like the small one: with permission held or not
 * required, non-null playback extras are logged and queued for StandardWidgetIntentService.
 * Without a required storage permission, it draws the standard layout with only an open-app click
 * on the cover. Analytics records when the widget is added or removed.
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

public class StandardWidget extends BaseWidget {



    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Shares category and action with SmallWidget; only the label argument differs.
        Analytics.logEvent(context, "\u684c\u9762\u5c0f\u63d2\u4ef6", "\u6dfb\u52a0", "StandardWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Analytics.logEvent(context, "\u684c\u9762\u5c0f\u63d2\u4ef6", "\u79fb\u9664", "StandardWidget");
    }

    @Override
    void updateWidget(Context context, Bundle bundle) {
        // The permission check is repeated here because onReceive routes app actions to this
        // method without checking it.
        if (AppUtils.requiresRuntimePermission()) {
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (bundle != null) {
                    Log.e("StandardWidget", AppUtils.bundleToString(bundle));
                    Intent intent = new Intent(context, StandardWidgetIntentService.class);
                    intent.putExtras(bundle);
                    IntentQueue.getInstance().startOrQueue(context, intent);
                }
            } else {
                // The fallback replaces the whole layout, so text, icons and buttons set by
                // earlier service runs are dropped until a later queued update redraws them.
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_standard);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("Sender", "StandardWidget");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                rv.setOnClickPendingIntent(R.id.imageView_cover,
                        PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                ComponentName thisWidget = new ComponentName(context, StandardWidget.class);
                manager.updateAppWidget(thisWidget, rv);
            }
        } else {
            if (bundle != null) {
                Log.e("StandardWidget", AppUtils.bundleToString(bundle));
                Intent intent = new Intent(context, StandardWidgetIntentService.class);
                intent.putExtras(bundle);
                IntentQueue.getInstance().startOrQueue(context, intent);
            }
        }
    }
}
