/*
 * Reads and writes the app's settings in the default SharedPreferences: sort orders, view toggles,
 * rating-reminder state, timestamps, language and version numbers. Each getter supplies its own
 * default when a key is absent. Each setter writes with apply, so readers see the new value at
 * once while the disk write happens later. getRateReminderInterval turns a stored counter into a
 * growing delay.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {

	private static Preferences instance;
	/**
	 * This field is static, so every instance shares it, and each constructor call points it at
	 * the default preferences of the given context.
	 */
	private static SharedPreferences prefs;

	public Preferences(final Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static final Preferences getInstance(final Context context) {
		if (instance == null) {
			// The first call creates the instance; later calls ignore their context and return the
			// same object.
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * SharedPreferences keeps change listeners only through weak references, so the caller must
	 * hold a strong reference or the listener can stop being called.
	 */
	public void registerListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	

	public boolean isAnimationsEnabled() {
		return prefs.getBoolean(TOGGLE_ANIMATIONS, true);
	}

	public boolean isSystemAnimationsEnabled() {
		return prefs.getBoolean(TOGGLE_SYSTEM_ANIMATIONS, true);
	}

	public boolean isArtistGrid() {
		return prefs.getBoolean(TOGGLE_ARTIST_GRID, false);
	}


	public boolean isAlbumGrid() {
		return prefs.getBoolean(TOGGLE_ALBUM_GRID, false);
	}


	public boolean isHeadphonePause() {
		return prefs.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
	}


	public boolean isScreenLockPlay() {
		return prefs.getBoolean(TOGGLE_SCREEN_LOCK_PLAY, true);
	}

	public void disableScreenLockPlay() {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(TOGGLE_SCREEN_LOCK_PLAY, false);
		editor.apply();
	}

	public int getStartPageIndex() {
		return prefs.getInt(START_PAGE_INDEX, 0);
	}

	public void setStartPageIndex(int index) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(START_PAGE_INDEX, index);
		editor.apply();
	}

	public boolean isStartPageLastOpened() {
		return prefs.getBoolean(START_PAGE_LAST_OPENED, true);
	}

	private void saveString(final String key, final String value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * The sort-order getters return stored strings, with column names such as artist_key as
	 * defaults; the album-song default lists two keys, track and then title_key.
	 */
	public final String getArtistSortOrder() {
		return prefs.getString(ARTIST_SORT_ORDER, "artist_key");
	}

	public final String getArtistSongSortOrder() {
		return prefs.getString(ARTIST_SONG_SORT_ORDER, "title_key");
	}

	public final String getAlbumSortOrder() {
		return prefs.getString(ALBUM_SORT_ORDER, "album_key");
	}

	public final String getAlbumSongSortOrder() {
		return prefs.getString(ALBUM_SONG_SORT_ORDER, "track, title_key");
	}

	public void setAlbumSongSortOrder(String sortOrder) {
		saveString(ALBUM_SONG_SORT_ORDER, sortOrder);
	}

	public final String getSongSortOrder() {
		return prefs.getString(SONG_SORT_ORDER, "title_key");
	}

	public final boolean isNowPlayingTheme() {
		return prefs.getBoolean(NOW_PLAYING_THEME_VALUE, false);
	}

	public void setNowPlayingTheme(boolean newValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(NOW_PLAYING_THEME_VALUE, newValue);
		editor.apply();
	}


	public boolean isShowAutoPlaylist() {
		return prefs.getBoolean(SHOW_AUTO_PLAYLIST, true);
	}

	public void setShowAutoPlaylist(boolean show) {
		prefs.edit().putBoolean(SHOW_AUTO_PLAYLIST, show).apply();
	}

	public boolean hasRatedUs() {
		return prefs.getBoolean(HAS_RATED_US, false);
	}

	public void setHasRatedUs(boolean hasRatedUs) {
		prefs.edit().putBoolean(HAS_RATED_US, hasRatedUs).apply();
	}

	/**
	 * Grows with the stored counter. Counts 1 to 4 give 2^(count-1) units, and each higher count
	 * adds 8 units; one unit is 1800 seconds. Counts 1, 2, 3, 4, 5 and 6 give 1800, 3600, 7200,
	 * 14400, 28800 and 43200 seconds.
	 */
	public long getRateReminderInterval() {
		long count = getDelayRateTime();
		long interval;
		if (count <= MAX_EXPONENT_PARITY) {
			interval = (long) Math.pow(BASE, count - 1);
		} else {
			interval = (long) ((count - MAX_EXPONENT_PARITY + 1) * Math.pow(BASE, MAX_EXPONENT_PARITY - 1));
		}
		return interval * BASE_DELAY_SECONDS;
	}

	private long getDelayRateTime() {
		long count = prefs.getLong(DELAY_RATE_TIME, 1L);
		// A missing key defaults to 1, and any stored value below 1 is treated as 1, so the
		// shortest interval is one unit.
		if (count < 1L) {
			count = 1L;
		}
		return count;
	}

	public void incrementDelayRateTime() {
		// Starts from the clamped count, so a stored 0 becomes 2 rather than 1.
		prefs.edit().putLong(DELAY_RATE_TIME, getDelayRateTime() + 1).apply();
	}

	/**
	 * Returns 0 when nothing has been saved; this and the other time setters store whatever value
	 * the caller passes, unchanged.
	 */
	public long getLastCheckRatePlayTime() {
		return prefs.getLong(LAST_CHECK_RATE_PLAY_TIME, 0);
	}

	public void setLastCheckRatePlayTime(long timeStamp) {
		prefs.edit().putLong(LAST_CHECK_RATE_PLAY_TIME, timeStamp).apply();
	}

	public long getLastAddedCutoff() {
		return prefs.getLong(LAST_ADDED_CUTOFF, 0);
	}

	public void setLastAddedCutoff(long timeStamp) {
		prefs.edit().putLong(LAST_ADDED_CUTOFF, timeStamp).apply();
	}

	public boolean isGesturesEnabled() {
		return prefs.getBoolean(GESTURE_CONTROLS, true);
	}

	public String getDirectorySortOrder() {
		return prefs.getString(DIR_SORT_ORDER, "bucket_display_name");
	}

	public String getDirectorySongSortOrder() {
		return prefs.getString(DIR_SONG_SORT_ORDER, "title_key");
	}

	public long getInterstitialShowTime() {
		return prefs.getLong(INTERSTIAL_SHOW_TIME, 0);
	}

	public void setInterstitialShowTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(INTERSTIAL_SHOW_TIME, time);
		editor.apply();
	}

	public long getPlayingCardShowTime() {
		return prefs.getLong(PLAYING_CARD_SHOW_TIME, 0);
	}

	public void setPlayingCardShowTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PLAYING_CARD_SHOW_TIME, time);
		editor.apply();
	}

	public int getLanguage() {
		// -1 means no language position has been saved.
		return prefs.getInt(LANGUAGE, -1);
	}

	public void setLanguage(int position) {
		prefs.edit().putInt(LANGUAGE, position).apply();
	}

	public int getStartVersion() {
		return prefs.getInt(START_VERSION, 0);
	}

	public void setStartVersion(int value) {
		prefs.edit().putInt(START_VERSION, value).apply();
	}

	public int getCurrentVersion() {
		// Returns 0 when no version has been saved, which sends PreferenceMigrator into its
		// earliest migration branch.
		return prefs.getInt(CURRENT_VERSION, 0);
	}

	public void setCurrentVersion(int value) {
		prefs.edit().putInt(CURRENT_VERSION, value).apply();
	}

	public void setIgnoreShortFile(boolean value) {
		prefs.edit().putBoolean(IGNORE_SHORT_FILE, value).apply();
	}

	public boolean isIgnoreShortFile() {
		// The short-file and short-song flags both default to true.
		return prefs.getBoolean(IGNORE_SHORT_FILE, true);
	}
	public void setIgnoreShortSong(boolean value) {
		prefs.edit().putBoolean(IGNORE_SHORT_SONG, value).apply();
	}

	public boolean isIgnoreShortSong() {
		return prefs.getBoolean(IGNORE_SHORT_SONG, true);
	}

	/**
	 * Rate-reminder constants: the unit delay is 30 minutes, and it doubles with base 2 up to
	 * counter 4 and grows linearly after that.
	 */
	private static final long BASE_DELAY_SECONDS = 30*60;
	private static final long BASE = 2;
	private static final long MAX_EXPONENT_PARITY = 4;

	/**
	 * These are the stored key names; changing a value leaves settings saved under the old name
	 * unread, so users lose them.
	 */
	private static final String ARTIST_SORT_ORDER = "artist_sort_order";
	private static final String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";
	private static final String ALBUM_SORT_ORDER = "album_sort_order";
	private static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
	private static final String SONG_SORT_ORDER = "song_sort_order";
	private static final String NOW_PLAYING_THEME_VALUE = "now_playing_theme_value";
	private static final String TOGGLE_ANIMATIONS = "toggle_animations";
	private static final String TOGGLE_SYSTEM_ANIMATIONS = "toggle_system_animations";
	private static final String TOGGLE_ARTIST_GRID = "toggle_artist_grid";
	private static final String TOGGLE_ALBUM_GRID = "toggle_album_grid";
	private static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";
	private static final String TOGGLE_SCREEN_LOCK_PLAY = "toggle_screen_lock_play";
	private static final String SHOW_AUTO_PLAYLIST = "toggle_show_auto_playlist";
	private static final String START_PAGE_INDEX = "start_page_index";
	private static final String START_PAGE_LAST_OPENED = "start_page_preference_latopened";
	private static final String HAS_RATED_US = "has_rated_us";
	private static final String DELAY_RATE_TIME = "delay_rate_time";
	private static final String LAST_CHECK_RATE_PLAY_TIME = "last_check_rate_play_time";
	private static final String GESTURE_CONTROLS = "gestures";
	private static final String LAST_ADDED_CUTOFF = "last_added_cutoff";
	private static final String INTERSTIAL_SHOW_TIME = "INTERSTIAL_SHOW_TIME";
	private static final String PLAYING_CARD_SHOW_TIME = "Playing_Card_Show_Time";
	private static final String DIR_SORT_ORDER = "directory_sort_order";
	private static final String DIR_SONG_SORT_ORDER = "directory_song_sort_order";
	private static final String LANGUAGE = "Language";
	private static final String START_VERSION = "StartVersion";
	private static final String CURRENT_VERSION = "CurrentVersion";

	private static final String IGNORE_SHORT_FILE = "ignore_short_file";
	private static final String IGNORE_SHORT_SONG = "ignore_short_song";
}
