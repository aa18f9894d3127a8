/*
 * Background renderer for the standard widget, following the small widget's service but with more
 * controls: open-app, favourite toggle, previous, next, play/pause and play-queue. The extras
 * supply track, artist, album, playing, id and albumid, and the favourite icon comes from looking
 * up id in the favourites store. The layout is pushed once with text and controls, then again
 * after the larger album art has been blurred and rounded. startNextQueued runs after every path
 * so the next queued update can start.
 */
package power.musicplayer.audioplayer.mp3player.widgets.desktop;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.zjsoft.funnyad.effects.DisplayUtils;

import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;
import power.musicplayer.audioplayer.mp3player.receiver.ToggleFavouriteReceiver;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.DrawableUtils;
import power.musicplayer.audioplayer.mp3player.utils.IntentQueue;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;

public class StandardWidgetIntentService extends IntentService {
    public StandardWidgetIntentService() {
        this("StandardWidgetIntentService");
    }

    public StandardWidgetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or one without extras has nothing to draw; the queue is still advanced.
        if(intent==null){
            IntentQueue.getInstance().startNextQueued(StandardWidgetIntentService.this);
            return;
        }
        if(intent.getExtras()==null){
            IntentQueue.getInstance().startNextQueued(StandardWidgetIntentService.this);
            return;
        }

        final Bundle extras = intent.getExtras();

        final AppWidgetManager manager = AppWidgetManager.getInstance(StandardWidgetIntentService.this);


        try {

            RemoteViews rv = new RemoteViews(StandardWidgetIntentService.this.getPackageName(), R.layout.widget_standard);


            Intent toMain = new Intent(StandardWidgetIntentService.this, MainActivity.class);
            toMain.putExtra("Sender", "StandardWidget");
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            rv.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(StandardWidgetIntentService.this, 4, toMain, PendingIntent.FLAG_UPDATE_CURRENT));


            Intent toggleFavorite = new Intent(StandardWidgetIntentService.this, ToggleFavouriteReceiver.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.action.toggle_favourite");
            // A shallow clone of the extras travels with the favourite broadcast, so the receiver
            // gets the same id the icon lookup below uses.
            Bundle state = (Bundle) extras.clone();
            toggleFavorite.putExtras(state);

            // Broadcast request code 5 with FLAG_UPDATE_CURRENT: each render replaces the stored
            // extras, so a tap acts on the track shown in the latest render.
            rv.setOnClickPendingIntent(R.id.image_favourite, PendingIntent.getBroadcast(StandardWidgetIntentService.this, 5,
                    toggleFavorite, PendingIntent.FLAG_UPDATE_CURRENT));


            Intent nextIntent = new Intent(StandardWidgetIntentService.this, MusicService.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.next");

            nextIntent.putExtra("Sender", "StandardWidget");
            // Request codes 1 to 3 and actions match the small widget's service; with flags 0, an
            // existing matching PendingIntent is reused unchanged, extras included.
            rv.setOnClickPendingIntent(R.id.image_next, PendingIntent.getService(StandardWidgetIntentService.this, 1, nextIntent, 0));

            Intent previousIntent = new Intent(StandardWidgetIntentService.this, MusicService.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.previous.force");
            previousIntent.putExtra("Sender", "StandardWidget");
            rv.setOnClickPendingIntent(R.id.image_prev, PendingIntent.getService(StandardWidgetIntentService.this, 2, previousIntent, 0));

            Intent playPauseIntent = new Intent(StandardWidgetIntentService.this, MusicService.class)
                    .setAction("power.musicplayer.audioplayer.mp3player.togglepause");
            playPauseIntent.putExtra("Sender", "StandardWidget");
            rv.setOnClickPendingIntent(R.id.image_playpause, PendingIntent.getService(StandardWidgetIntentService.this, 3, playPauseIntent, 0));

            // The queue button opens whatever activity intent NavigationHelper builds, under
            // request code 6.
            Intent queueIntent = NavigationHelper.queueIntent(StandardWidgetIntentService.this);
            queueIntent.putExtra("Sender", "StandardWidget");
            rv.setOnClickPendingIntent(R.id.image_playqueue, PendingIntent.getActivity(StandardWidgetIntentService.this, 6, queueIntent, 0));

            String track = extras.getString("track");
            if (track != null) {
                rv.setTextViewText(R.id.textView_title, track);
            }
            String artist = extras.getString("artist");
            if (artist != null) {
                // Album is appended only when artist is present and album is non-empty: artist
                // "Band" with album "Live" gives "Band - Live"; with album "" or missing it stays
                // "Band".
                String album = extras.getString("album");
                if (!TextUtils.isEmpty(album)) {
                    artist = artist + " - " + album;
                }
                rv.setTextViewText(R.id.textView_subtitle, artist);
            }


            boolean playing = extras.getBoolean("playing");

            if (playing) {
                // Playing shows the large pause icon; otherwise, including when the key is
                // missing, the large play icon.
                DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_playpause, R.drawable.icon_pause_big_vector);

            } else {
                DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_playpause, R.drawable.icon_play_big_vector);

            }
            DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_prev, R.drawable.icon_pre_vector);
            DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_next, R.drawable.icon_next_vector);
            DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_playqueue, R.drawable.icon_play_queue_vector);

            // getLong yields 0 when id is missing, so the lookup then runs for id 0.
            boolean isFavorite = FavouriteUtils.isFavourite(StandardWidgetIntentService.this, extras.getLong("id"));
            if (isFavorite) {
                DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_favourite, R.drawable.icon_favourite_added_vector);
            } else {
                DrawableUtils.setRemoteImageResource(StandardWidgetIntentService.this, rv, R.id.image_favourite, R.drawable.icon_favourite_vector);
            }


            // All five controls are made visible on every render, since each push sends a complete
            // RemoteViews.
            rv.setViewVisibility(R.id.image_prev, View.VISIBLE);
            rv.setViewVisibility(R.id.image_next, View.VISIBLE);
            rv.setViewVisibility(R.id.image_playpause, View.VISIBLE);
            rv.setViewVisibility(R.id.image_favourite, View.VISIBLE);
            rv.setViewVisibility(R.id.image_playqueue, View.VISIBLE);

            ComponentName thisWidget = new ComponentName(StandardWidgetIntentService.this, StandardWidget.class);
            // The first push lets text and controls show before the blocking Glide load.
            manager.updateAppWidget(thisWidget, rv);


            long albumId = extras.getLong("albumid");
            Bitmap bitmap = null;
            // Only an explicit -1 skips art loading; a missing albumid reads as 0 and is still
            // tried.
            if (albumId != -1) {
                try {
                    // Blocks this worker thread until Glide decodes the art at 300 by 132 dp; any
                    // exception leaves bitmap null.
                    bitmap = Glide.with(StandardWidgetIntentService.this).load(AppUtils.getAlbumArtUri(albumId)).asBitmap().into(DisplayUtils.dpToPx(StandardWidgetIntentService.this, 300), DisplayUtils.dpToPx(StandardWidgetIntentService.this, 132)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap intermediate = null;
                if (BitmapBlurrer.isUsable(bitmap)) {
                    // Same scale, radius-10 blur and 4 dp corner steps as the small widget, at 300
                    // by 132 dp and with R.color.red as the colour argument; intermediates are
                    // recycled after use.
                    intermediate = BitmapBlurrer.scale(bitmap, DisplayUtils.dpToPx(StandardWidgetIntentService.this, 300), DisplayUtils.dpToPx(StandardWidgetIntentService.this, 132));
                    Bitmap blurred = BitmapBlurrer.blur(intermediate, 10);
                    BitmapBlurrer.recycle(intermediate);
                    intermediate = blurred;
                    bitmap = BitmapBlurrer.roundCorners(intermediate, DisplayUtils.dpToPx(StandardWidgetIntentService.this, 300), DisplayUtils.dpToPx(StandardWidgetIntentService.this, 132), DisplayUtils.dpToPx(StandardWidgetIntentService.this, 4), getResources().getColor(R.color.red));
                    BitmapBlurrer.recycle(intermediate);
                }
            }
            // Missing or unusable art falls back to the large background drawable.
            if (BitmapBlurrer.isUsable(bitmap)) {
                rv.setImageViewBitmap(R.id.imageView_cover, bitmap);
            } else {
                rv.setImageViewResource(R.id.imageView_cover, R.drawable.widget_big_bg);
            }

            // The second push re-applies everything in rv plus the cover image.
            manager.updateAppWidget(thisWidget, rv);

        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentQueue.getInstance().startNextQueued(StandardWidgetIntentService.this);
    }

}
