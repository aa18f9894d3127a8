package power.musicplayer.audioplayer.mp3player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;

/**
 * The standard widget's favourite button: toggles the favourite of the song in the widget's state
 * ("id") and sends that state back as playlistchanged, so the pages reload and the widgets redraw.
 */
public class ToggleFavouriteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FavouriteUtils.toggleFavourite(context, intent.getLongExtra("id", -1));
        MusicService.broadcast(context, new Intent(MusicService.PREFIX + "playlistchanged").putExtras(intent), true);
    }
}
