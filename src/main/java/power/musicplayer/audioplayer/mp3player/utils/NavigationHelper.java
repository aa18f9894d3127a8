/*
 * Static helpers that move the user between screens. Detail screens are fragments. Each show
 * method begins a support FragmentTransaction and picks either a shared-element transition or fade
 * animations. It then hides whatever sits in R.id.fragment_container, adds the new fragment there
 * and puts the transaction on the back stack, so the Activity passed in must be an
 * AppCompatActivity that holds that container. Other screens are activities opened by intents, or
 * reached by routing back to MainActivity with an action string and extras. Two lookups map a
 * now-playing style name to a fragment and to an index.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.View;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.EqualizerActivity;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.NowPlayingActivity;
import power.musicplayer.audioplayer.mp3player.activities.QueueActivity;
import power.musicplayer.audioplayer.mp3player.activities.ScanActivity;
import power.musicplayer.audioplayer.mp3player.activities.SearchActivity;
import power.musicplayer.audioplayer.mp3player.activities.SettingsActivity;
import power.musicplayer.audioplayer.mp3player.activities.SongTagEditorActivity;
import power.musicplayer.audioplayer.mp3player.activities.ThemeColorChooserActivity;
import power.musicplayer.audioplayer.mp3player.fragments.AlbumDetailFragment;
import power.musicplayer.audioplayer.mp3player.fragments.ArtistDetailFragment;
import power.musicplayer.audioplayer.mp3player.fragments.DirectoryDetailFragment;
import power.musicplayer.audioplayer.mp3player.fragments.FolderExplorerFragment;
import power.musicplayer.audioplayer.mp3player.fragments.GenreDetailFragment;
import power.musicplayer.audioplayer.mp3player.fragments.PlaylistDetailFragment;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.nowplaying.BaseNowplayingFragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying1Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying2Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying3Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying4Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying5Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying6Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying7Fragment;

/**导航跳转控制工具类。Activity和Fragment*/
public class NavigationHelper {

    /**专辑详情*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showAlbumDetail(final Activity activity, final long albumId, final Pair<View, String> pair) {
        CrashLogger.log("专辑详情界面");
        // The cast is outside the try below, so an Activity that is not an AppCompatActivity
        // throws ClassCastException to the caller instead of having it printed.
        final FragmentTransaction transaction = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // If running on a Lollipop device, and the transition pair is provided, we'll opt for the shared transition here
        if (AppUtils.isLollipop() && pair != null && Preferences.getInstance(activity).isAnimationsEnabled()) {
            // The shared-element path needs all three conditions: a Lollipop device, a non-null
            // pair and animations enabled in Preferences. If any one fails, the fade path below
            // runs instead.
            Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.image_transform);
            // pair.first is the view on the outgoing screen and pair.second is its transition
            // name; the transaction matches that name to a view in the new fragment.
            transaction.addSharedElement(pair.first, pair.second);
            // The true flag and pair.second go to AlbumDetailFragment, while the fade path passes
            // false and null, so the fragment learns which path was taken.
            fragment = AlbumDetailFragment.newInstance(albumId, true, pair.second);
            // The enter transition is set on the fragment before the transaction is committed, so
            // image_transform drives the shared view into the new screen.
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // Otherwise we wont pass the transition pair and wo won't use a shared animation for the transition
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            // The four resources are enter, exit, pop enter and pop exit, in that order, so
            // pressing back fades the same way as opening.
            fragment = AlbumDetailFragment.newInstance(albumId, false, null);
        }
        // This is looked up before the transaction finishes, so it is the fragment currently in
        // the container. It goes to transaction.hide only when the container is not empty.
        Fragment currentFragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // Using add rather than replace keeps the hidden fragment and its views alive. Popping
            // the back stack reverses both the add and the hide, so that fragment shows again.
            transaction.add(R.id.fragment_container, fragment);
            // An unnamed back stack entry, so back reverses this whole transaction. Exceptions
            // here are printed, not passed to the caller.
            transaction.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**流派详情*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showGenreDetail(final Activity activity, final Genre genre, final Pair<View, String> pair) {
        CrashLogger.log("流派界面");
        // Same steps as showAlbumDetail, with the Genre object passed instead of an id. The
        // cast is again outside the try.
        final FragmentTransaction transaction = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // If running on a Lollipop device, and the transition pair is provided, we'll opt for the shared transition here
        if (AppUtils.isLollipop() && pair != null && Preferences.getInstance(activity).isAnimationsEnabled()) {
            // The transition is inflated anew on each call from R.transition.image_transform, the
            // same resource the other show methods use.
            Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(pair.first, pair.second);
            fragment = GenreDetailFragment.newInstance(genre, true, pair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // Otherwise we wont pass the transition pair and wo won't use a shared animation for the transition
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = GenreDetailFragment.newInstance(genre, false, null);
        }
        Fragment currentFragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, fragment);
            transaction.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**歌手详情*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showArtistDetail(final Activity activity, final long artistId, final Pair<View, String> pair) {
        // Same sequence as showAlbumDetail, with ArtistDetailFragment going into the container and
        // the cast again outside the try.
        CrashLogger.log("艺术家详情界面");
        final FragmentTransaction transaction = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // If running on a Lollipop device, and the transition pair is provided, we'll opt for the shared transition here
        if (AppUtils.isLollipop() && pair != null && Preferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(pair.first, pair.second);
            // Unlike the album, genre, folder and playlist screens,
            // ArtistDetailFragment.newInstance gets only the id on both paths, so the fragment is
            // not given the transition name. The shared element and the enter transition are still
            // set on the transaction and the fragment.
            fragment = ArtistDetailFragment.newInstance(artistId);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // Otherwise we wont pass the transition pair and wo won't use a shared animation for the transition
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = ArtistDetailFragment.newInstance(artistId);
        }
        Fragment currentFragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, fragment);
            transaction.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**文件夹详情*/

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showFolderDetail(final Activity activity, final long fileId, final Pair<View, String> pair) {
        // Same sequence as showAlbumDetail; fileId becomes the id argument of
        // DirectoryDetailFragment on both paths.
        CrashLogger.log("文件夹详情界面");
        final FragmentTransaction transaction = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // If running on a Lollipop device, and the transition pair is provided, we'll opt for the shared transition here
        if (AppUtils.isLollipop() && pair != null && Preferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(pair.first, pair.second);
            fragment = DirectoryDetailFragment.newInstance(fileId, true, pair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // Otherwise we wont pass the transition pair and wo won't use a shared animation for the transition
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = DirectoryDetailFragment.newInstance(fileId, false, null);
        }
        Fragment currentFragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, fragment);
            transaction.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**播放列表详情*/

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showPlaylistDetail(final Activity activity, final String event, final long playlistId, final String title, final Pair<View, String> pair, int itemPos) {
        CrashLogger.log("播放列表详情界面");
        // Same steps as showAlbumDetail. event, playlistId, title and itemPos go to the
        // fragment unchanged on both paths.
        final FragmentTransaction transaction = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // If running on a Lollipop device, and the transition pair is provided, we'll opt for the shared transition here
        if (AppUtils.isLollipop() && pair != null && Preferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(pair.first, pair.second);
            fragment = PlaylistDetailFragment.newInstance(event, playlistId, title, true, pair.second, itemPos);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // Otherwise we wont pass the transition pair and wo won't use a shared animation for the transition
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = PlaylistDetailFragment.newInstance(event, playlistId, title, false, null, itemPos);
        }
        Fragment currentFragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, fragment);
            transaction.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts MainActivity with action "navigate_artist" and the id under "artist_id" rather than
     * opening an artist screen directly. With CLEAR_TOP and SINGLE_TOP together, a MainActivity
     * already in the task is brought to the front and the activities above it are finished. It
     * then receives this intent through onNewIntent instead of being recreated.
     */
    public static void navigateToArtist(Context context, long artistId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_artist");
        intent.putExtra("artist_id", artistId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Same routing as navigateToArtist, with action "navigate_album" and the id under "album_id".
     */
    public static void navigateToAlbum(Context context, long albumId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_album");
        intent.putExtra("album_id", albumId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openNowPlaying(final Activity activity, final boolean animate) {
        Intent intent = new Intent(activity, NowPlayingActivity.class);
        // setFlags replaces any flags already on the intent, so NO_ANIMATION is the only flag when
        // system animations are off.
        if (!Preferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(intent);
        // This is called right after startActivity, whether or not the flag was set, with
        // activity_bottom_in for the new screen and activity_half_fade for the current one.
        activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_half_fade);
    }

    /**
     * Builds the intent but does not start it. It reaches MainActivity with action
     * "navigate_nowplaying" and the same flags that reuse an existing MainActivity as in
     * navigateToArtist.
     */
    public static Intent nowPlayingIntent(final Context ctx) {
        Intent i = new Intent(ctx, MainActivity.class);
        i.setAction("navigate_nowplaying");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return i;
    }

    /**
     * Returns a bare QueueActivity intent with no action, flags or animation check; the caller
     * starts it.
     */
    public static Intent queueIntent(final Context ctx) {
        return new Intent(ctx, QueueActivity.class);
    }

    /**
     * Same animation check as openNowPlaying, with action "navigate_settings". There is no
     * overridePendingTransition call here, so the default activity transition applies when
     * animations are on.
     */
    public static void openSettings(final Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        if (!Preferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_settings");
        activity.startActivity(intent);
    }

    /**
     * Same steps as openSettings, for ThemeColorChooserActivity with action "navigate_themes".
     */
    public static void openThemeChooser(final Activity activity) {
        Intent intent = new Intent(activity, ThemeColorChooserActivity.class);
        if (!Preferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_themes");
        activity.startActivity(intent);
    }

    /**
     * Same steps as openSettings, for SearchActivity with action "navigate_search".
     */
    public static void openSearch(final Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        if (!Preferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_search");
        activity.startActivity(intent);
    }

    /**
     * Same steps as openSettings, for EqualizerActivity with action "navigate_equalizer".
     */
    public static void openEqualizer(final Activity activity) {
        Intent intent = new Intent(activity, EqualizerActivity.class);
        if (!Preferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_equalizer");
        activity.startActivity(intent);
    }

    /**
     * Returns, without starting it, a SettingsActivity intent with action
     * "settings_style_selector", and which stored under "style_selector_what".
     */
    public static Intent styleSelectorIntent(final Activity activity, String which) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        if (!Preferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("settings_style_selector");
        intent.putExtra("style_selector_what", which);
        return intent;
    }

    /**
     * A switch on a String throws NullPointerException for null. Any name outside timber1 to
     * timber7, such as "timber8", gives NowPlaying7Fragment, the same as "timber7". Each call
     * returns a new instance.
     */
    public static Fragment createNowPlayingFragment(final String nowPlayingStyle) {
        BaseNowplayingFragment playerFragment;
        switch (nowPlayingStyle) {
            case "timber1":
                playerFragment = new NowPlaying1Fragment();
                break;
            case "timber2":
                playerFragment = new NowPlaying2Fragment();
                break;
            case "timber3":
                playerFragment = new NowPlaying3Fragment();
                break;
            case "timber4":
                playerFragment = new NowPlaying4Fragment();
                break;
            case "timber5":
                playerFragment = new NowPlaying5Fragment();
                break;
            case "timber6":
                playerFragment = new NowPlaying6Fragment();
                break;
            case "timber7":
                playerFragment = new NowPlaying7Fragment();
                break;
            default:
                playerFragment = new NowPlaying7Fragment();
                break;
        }
        return playerFragment;
    }

    public static int nowPlayingStyleIndex(final String nowPlayingStyle) {
        // A null style throws here too. An unknown name gives 0, the index of timber7, as
        // createNowPlayingFragment falls back to NowPlaying7Fragment.
        switch (nowPlayingStyle) {
            // "timber1" to "timber6" return their own digit, so "timber4" gives 4. Indexes 0 to 6
            // cover the seven styles, with timber7 at 0.
            case "timber1":
                return 1;
            case "timber2":
                return 2;
            case "timber3":
                return 3;
            case "timber4":
                return 4;
            case "timber5":
                return 5;
            case "timber6":
                return 6;
            case "timber7":
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Adds a new FolderExplorerFragment over whatever the container holds, hiding that fragment
     * first. Each call adds another instance and another back stack entry.
     */
    public static void openDefaultFragment(Activity activity) {
        // As in the show methods, the cast is outside the try and needs an AppCompatActivity.
        FragmentManager fragmentManager = ((AppCompatActivity)activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FolderExplorerFragment folderExplorerFragment = new FolderExplorerFragment();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        try {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, folderExplorerFragment);
            // Unlike the unnamed entries of the detail screens, this entry is named
            // "FolderExplorerFragment", the class's simple name, so popBackStack can target it by
            // that name.
            transaction.addToBackStack(folderExplorerFragment.getClass().getSimpleName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**打开歌曲标签编辑器*/
    public static void openSongTagEditor(Context context, Song song) {
        // SongTagEditorActivity.newIntent builds the intent from the Song, and the intent is
        // started on the given Context as it is.
        CrashLogger.log("歌曲Tag编辑界面");
        context.startActivity(SongTagEditorActivity.newIntent(context, song));
    }

    public static void openScanScreen(Activity activity) {
        // Starts ScanActivity with a plain intent: no action, no extras and no animation check.
        CrashLogger.log("Scan Music界面");
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }
}
