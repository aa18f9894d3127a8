/*
 * Shared base for the player's home-screen widget providers, splitting incoming broadcasts into
 * the app's own actions, which carry playback extras, and all other broadcasts. App actions reach
 * the subclass's updateWidget only when at least one instance of that concrete class is placed.
 * Other broadcasts call updateWidget with a null bundle first, then go through the normal provider
 * dispatch. onUpdate asks the player to refresh, either directly through a connected controller or
 * by starting the music service, where the storage read permission allows.
 */
package power.musicplayer.audioplayer.mp3player.widgets.desktop;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.permissions.PermissionUtils;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

public abstract class BaseWidget extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.d("Widget", "On enable widget:" + getClass().getName());

        if (MusicController.isConnected()) {
            Log.d("Widget", "Refresh music player");
            BackgroundExecutor.execute(() -> {
                MusicController.refresh();
            });
        } else {
            // On devices that need runtime permissions and lack storage read access, nothing is
            // sent and the widget stays as last drawn.
            if (AppUtils.requiresRuntimePermission()) {
                if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    sendRefreshIntent(context);
                }
            } else {
                sendRefreshIntent(context);
            }
        }
    }

    private void sendRefreshIntent(Context context) {
        Intent i = new Intent(context, MusicService.class);
        i.setAction("power.musicplayer.audioplayer.mp3player.refresh");
        context.startService(i);
    }

    /**
     * Any exception from the subclass update is printed and swallowed, so one failed redraw does
     * not propagate out of onReceive.
     */
    private void updateWidgetSafely(Context context, AppWidgetManager manager, int[] ids, Bundle extras) {
        try {
            updateWidget(context, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Log.d("Widget", "receive intent:" + intent.getAction());
        String action = intent.getAction();
        if (action != null &&
                action.startsWith("power.musicplayer.audioplayer.mp3player.")) {
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));

            // No placed instances of this concrete class means there is nothing to draw, so the
            // extras are dropped.
            if (ids == null || ids.length == 0) {
                return;
            }
            Bundle extras = intent.getExtras();
            updateWidgetSafely(context, manager, ids, extras);
        } else {
            // System broadcasts such as APPWIDGET_UPDATE arrive here: the subclass sees a null
            // bundle first, then super dispatches to onUpdate, onEnabled or onDeleted.
            updateWidget(context, null);
            super.onReceive(context, intent);
        }
    }

    abstract void updateWidget(Context context, Bundle bundle);
}
