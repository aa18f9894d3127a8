package power.musicplayer.audioplayer.mp3player.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.fragments.PlaylistFragment;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.models.Song;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Where a list of song ids handed to the player comes from.
     */
    public enum SourceType {
        NA, Album, Genre
    }

    /**
     * The auto playlists have fixed negative ids; any other id is a stored playlist.
     */
    public enum PlaylistType {
        LastAdded(-1), RecentlyPlayed(-2), TopTracks(-3), NativeList(0);

        public final long id;

        PlaylistType(long id) {
            this.id = id;
        }

        public static PlaylistType fromId(long id) {
            for (PlaylistType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return NativeList;
        }
    }

    /** What Config.iconColor gives for the dark theme's icons. */
    public static final int DARK_THEME_ICON_COLOR = Color.WHITE;
    /** The light theme's white toolbar, and its tabs' text colours. */
    public static final int defaultPrimaryColor = Color.WHITE;
    public static final int tabTextColor = 0x8A000000;
    /** Tab text over a picture theme. */
    public static final int secondaryTabTextColor = 0x99FFFFFF;
    private static final int DEFAULT_ACCENT = 0xFF2196F3;

    /** The pool that the screens' AsyncTasks run on. */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

    public static void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean requiresRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The art shown for a song or album without its own, small or large. */
    public static int getDefaultArtRes(Context context, boolean large) {
        return large ? R.drawable.ic_music_default_big : R.drawable.ic_music_default;
    }

    /** The playlist list's art: its first row has its own icon. */
    public static int getIconResId(Context context, String themeKey, boolean large, boolean firstRow) {
        return firstRow ? R.drawable.ic_playlist_first : getDefaultArtRes(context, large);
    }

    /** The icon of an audio file in the file browser. */
    public static int getThemedIcon(Activity activity, String themeKey, boolean large) {
        return R.drawable.ic_audio_file;
    }

    public static int getAccentColor(Context context) {
        return com.afollestad.appthemeengine.Config.accentColor(context, ThemeHelper.getThemeKey(context));
    }

    /**
     * The colour of things drawn on the primary colour's bar: the colour itself for a coloured
     * theme, blue on a light one, white on a picture theme.
     */
    public static int getForegroundColor(int primary) {
        if (ConfigUtils.isPicture(primary)) {
            return Color.WHITE;
        }
        return com.afollestad.appthemeengine.util.ColorUtil.isColorLight(primary) ? DEFAULT_ACCENT : primary;
    }

    /** Black or white, whichever reads on the colour. */
    public static int getContrastColor(int color) {
        return !ConfigUtils.isPicture(color) && com.afollestad.appthemeengine.util.ColorUtil.isColorLight(color) ? Color.BLACK : Color.WHITE;
    }

    /** The primary colour made readable on a light background. */
    public static int adjustColor(int primary) {
        return ConfigUtils.isPicture(primary) || com.afollestad.appthemeengine.util.ColorUtil.isColorLight(primary) ? DEFAULT_ACCENT : primary;
    }

    public static int translucentColor(int primary) {
        return (adjustColor(primary) & 0x00FFFFFF) | 0x80000000;
    }

    /** The icons' tint on the mini player, whose background is white but for picture themes. */
    public static int themeTint(int primary) {
        if (ConfigUtils.isPicture(primary)) {
            return Color.WHITE;
        }
        return com.afollestad.appthemeengine.util.ColorUtil.isColorLight(primary) ? 0xFF424242 : primary;
    }

    public static boolean isLightTheme(Context context, String themeKey) {
        return !"dark_theme".equals(themeKey);
    }

    public static String formatDuration(Context context, long seconds) {
        return DurationFormatter.format(context, seconds);
    }

    public static String formatPlural(Context context, int pluralsRes, int count) {
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }

    public static String combineCounts(Context context, String first, String second) {
        return first + " | " + second;
    }

    /** The last part of a path, or the fallback when there is none. */
    public static String getDisplayName(String path, String fallback) {
        String name = path == null ? "" : new File(path).getName();
        return name.isEmpty() ? fallback : name;
    }

    public static CharSequence getPathSubtitle(String path) {
        return getDisplayName(path, path);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            text.append(' ').append(key).append('=').append(bundle.get(key));
        }
        return text.append(" }").toString();
    }

    /**
     * Sizes the container to the largest refWidth x refHeight shape that fits width x height.
     */
    public static void fitImage(View container, int width, int height, int refWidth, int refHeight) {
        float scale = Math.min((float) width / refWidth, (float) height / refHeight);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = Math.round(refWidth * scale);
        params.height = Math.round(refHeight * scale);
        container.setLayoutParams(params);
    }

    /** Drops the decoded images held in memory. */
    public static void releaseCaches() {
        Glide.get(AppContext.getInstance().getContext()).clearMemory();
    }

    private static Uri songUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static void shareSong(Context context, long id) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, songUri(id));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
    }

    /**
     * Makes the song the phone's ringtone; from Android M on, first asks for the right to change
     * system settings when the app lacks it.
     */
    public static void setAsRingtone(FragmentActivity activity, Song song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, songUri(song.id));
        Toast.makeText(activity, activity.getString(R.string.ringtone_set, song.title), Toast.LENGTH_SHORT).show();
    }

    /** A dialog listing the song's tags and file; the caller shows it. */
    public static Dialog createSongInfoDialog(Context context, Song song) {
        String info = context.getString(R.string.song_info_text, song.title, song.artistName,
                song.albumName, song.trackNumber, formatDuration(context, song.duration / 1000), song.path);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.song_info)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Asks whether to delete the song called title from the device; yes deletes the songs of ids.
     * The pages reload through the refresh broadcast, so the adapter and position are not needed.
     */
    public static void deleteSongs(Context context, String title, long[] ids, RecyclerView.Adapter adapter, int position) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_from_device)
                .setMessage(context.getString(R.string.delete_song_confirm, title))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    int count = deleteFromDevice(context, ids);
                    Toast.makeText(context, formatPlural(context, R.plurals.Nsongs_deleted, count), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Takes the songs out of the player's queue, deletes their files and MediaStore rows and sends
     * the refresh broadcast that makes the open pages reload. Returns how many rows went.
     */
    private static int deleteFromDevice(Context context, long[] ids) {
        MusicController.removeFromQueue(ids);
        int count = 0;
        for (long id : ids) {
            Song song = SongLoader.getSongForId(context, id);
            if (song != null && song.path != null) {
                new File(song.path).delete();
            }
            count += context.getContentResolver().delete(songUri(id), null, null);
        }
        MusicService.broadcast(context, new Intent(MusicService.REFRESH), false);
        return count;
    }

    /** Called with a playlist name that passed the checks. */
    public interface PlaylistNameListener {
        void onName(String name);
    }

    /**
     * A dialog asking for a playlist name, starting from name. OK hands it on only if it is not
     * empty and no playlist has it yet; otherwise the field says why and the dialog stays.
     */
    public static AlertDialog playlistNameDialog(Context context, int titleRes, String name, PlaylistNameListener listener) {
        EditText input = new EditText(context);
        input.setSingleLine();
        input.setHint(R.string.playlist_name);
        input.setText(name);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(R.string.button_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // The button's own listener would close the dialog on every press.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                input.setError(context.getString(R.string.playlist_name_empty));
            } else if (playlistExists(context, text)) {
                input.setError(context.getString(R.string.playlist_name_used, text));
            } else {
                dialog.dismiss();
                listener.onName(text);
            }
        }));
        return dialog;
    }

    private static boolean playlistExists(Context context, String name) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{name}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /** Makes an empty stored playlist; returns its id. */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        return ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
    }

    /** Takes the song out of the stored playlist (every time it occurs there). */
    public static void removeFromPlaylist(FragmentActivity activity, long songId, long playlistId) {
        activity.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(songId)});
    }

    public static void deletePlaylist(FragmentActivity activity, Playlist playlist) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setMessage(activity.getString(R.string.delete_playlist_confirm, playlist.name))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlist.id)});
                    PlaylistFragment.sendUpdateBroadcast(activity, playlist.id);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public static void renamePlaylist(FragmentActivity activity, Playlist playlist) {
        playlistNameDialog(activity, R.string.rename_playlist, playlist.name, name -> {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            activity.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlist.id)});
            PlaylistFragment.sendUpdateBroadcast(activity, playlist.id);
        }).show();
    }
}
