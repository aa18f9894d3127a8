/*
 * Background renderer for the compact widget that turns each queued intent's extras (track,
 * artist, playing, albumid) into a full RemoteViews with previous, next, play/pause and open-app
 * actions. The layout is pushed twice: first with text and controls, then again after the album
 * art is loaded, blurred and given rounded corners, so the slow image step does not hold back the
 * rest. Every exit path, including the early returns and after a caught exception, calls
 * startNextQueued so the intent queue moves on.
 */
package power.musicplayer.audioplayer.mp3player.widgets.desktop;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.zjsoft.funnyad.effects.DisplayUtils;

import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.DrawableUtils;
import power.musicplayer.audioplayer.mp3player.utils.IntentQueue;

public class SmallWidgetIntentService extends IntentService {
    /**
     * The no-arg constructor is the one the system uses to create the service; the name labels its
     * worker thread.
     */
    public SmallWidgetIntentService() {
        this("SmallWidgetIntentService");
    }

    public SmallWidgetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent arrives when the system restarts the service without redelivery; the queue
        // is still advanced.
        if (intent == null) {
            IntentQueue.getInstance().startNextQueued(SmallWidgetIntentService.this);
            return;
        }
        if (intent.getExtras() == null) {
            IntentQueue.getInstance().startNextQueued(SmallWidgetIntentService.this);
            return;
        }

        final Bundle extras = intent.getExtras();

        final AppWidgetManager manager = AppWidgetManager.getInstance(SmallWidgetIntentService.this);


        try {
            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_small);
            Intent previousIntent = new Intent(this, MusicService.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.previous.force");
            previousIntent.putExtra("Sender", "SmallWidget");
            // Service intents use flags 0 and request codes 1 to 3, and each has its own action,
            // so the three buttons get separate PendingIntents.
            rv.setOnClickPendingIntent(R.id.image_prev, PendingIntent.getService(this, 2, previousIntent, 0));
            Intent nextIntent = new Intent(this, MusicService.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.next");
            nextIntent.putExtra("Sender", "SmallWidget");
            rv.setOnClickPendingIntent(R.id.image_next, PendingIntent.getService(this, 1, nextIntent, 0));
            Intent playPauseIntent = new Intent(this, MusicService.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.togglepause");
            playPauseIntent.putExtra("Sender", "SmallWidget");
            rv.setOnClickPendingIntent(R.id.image_playpause, PendingIntent.getService(this, 3, playPauseIntent, 0));


            Intent toMain = new Intent(this, MainActivity.class);
            toMain.putExtra("Sender", "SmallWidget");
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            rv.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(this, 4, toMain, PendingIntent.FLAG_UPDATE_CURRENT));
            // Absent text keys leave the layout's default text instead of clearing it.
            String track = extras.getString("track");
            if (track != null) {
                rv.setTextViewText(R.id.textView_title, track);
            }
            String artist = extras.getString("artist");
            if (artist != null) {
                rv.setTextViewText(R.id.textView_subtitle, artist);
            }
            // getBoolean defaults to false, so a missing playing key shows the play icon.
            boolean playing = extras.getBoolean("playing");
            if (playing) {
                DrawableUtils.setRemoteImageResource(this, rv, R.id.image_playpause, R.drawable.icon_pause_vector);


            } else {
                DrawableUtils.setRemoteImageResource(this, rv, R.id.image_playpause, R.drawable.icon_play_vector);
            }

            DrawableUtils.setRemoteImageResource(this, rv, R.id.image_prev, R.drawable.icon_pre_vector);
            DrawableUtils.setRemoteImageResource(this, rv, R.id.image_next, R.drawable.icon_next_vector);

            rv.setViewVisibility(R.id.image_prev, View.VISIBLE);
            rv.setViewVisibility(R.id.image_next, View.VISIBLE);
            rv.setViewVisibility(R.id.image_playpause, View.VISIBLE);

            ComponentName thisWidget = new ComponentName(SmallWidgetIntentService.this, SmallWidget.class);
            // First push: text and controls appear before the blocking image load below.
            manager.updateAppWidget(thisWidget, rv);


            // getLong returns 0 when albumid is missing, so only an explicit -1 skips the load and
            // falls through to the background drawable.
            long albumId = extras.getLong("albumid");
            Bitmap bitmap = null;
            if (albumId != -1) {
                try {
                    // Glide's get() blocks this worker thread until the bitmap is decoded at the
                    // dp-derived size; any failure leaves bitmap null.
                    bitmap = Glide.with(SmallWidgetIntentService.this).load(AppUtils.getAlbumArtUri(albumId)).asBitmap().into(DisplayUtils.dpToPx(SmallWidgetIntentService.this, 140), DisplayUtils.dpToPx(SmallWidgetIntentService.this, 100)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap intermediate = null;
                if (BitmapBlurrer.isUsable(bitmap)) {
                    // Steps: scale, blur with radius 10, then round with a 4 dp corner and black
                    // as the colour argument; the scaled and blurred intermediates are each
                    // recycled once the next step has produced its bitmap.
                    intermediate = BitmapBlurrer.scale(bitmap, DisplayUtils.dpToPx(SmallWidgetIntentService.this, 140), DisplayUtils.dpToPx(SmallWidgetIntentService.this, 100));
                    Bitmap blurred = BitmapBlurrer.blur(intermediate, 10);
                    BitmapBlurrer.recycle(intermediate);
                    intermediate = blurred;
                    bitmap = BitmapBlurrer.roundCorners(intermediate, DisplayUtils.dpToPx(SmallWidgetIntentService.this, 140), DisplayUtils.dpToPx(SmallWidgetIntentService.this, 100), DisplayUtils.dpToPx(SmallWidgetIntentService.this, 4), getResources().getColor(android.R.color.black));
                    BitmapBlurrer.recycle(intermediate);
                }
            }
            // Falls back to the packaged background when the album id is -1, loading failed, or
            // the processed bitmap is not usable.
            if (BitmapBlurrer.isUsable(bitmap)) {
                rv.setImageViewBitmap(R.id.imageView_cover, bitmap);
            } else {
                rv.setImageViewResource(R.id.imageView_cover, R.drawable.widget_small_bg);
            }

            // The second push re-sends the same RemoteViews, now with the cover image, so all
            // earlier actions and text are applied again.
            manager.updateAppWidget(thisWidget, rv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentQueue.getInstance().startNextQueued(SmallWidgetIntentService.this);
    }
}
