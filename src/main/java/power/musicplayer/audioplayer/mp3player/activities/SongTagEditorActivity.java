/*
 * Edits one song's title, album, artist and genre in the MediaStore, and can replace its album
 * cover with a cropped picture. A Song arrives as a serializable extra; its tags fill the edit
 * fields, and text watchers reveal the save menu item once a field differs from what was loaded.
 * Saving runs on a worker thread: it updates the audio row, moves the song to another genre, and
 * then, if a crop finished, replaces the album art row. Picking a cover goes image picker, then
 * UCrop into a cache file, then a preview with a blurred backdrop. The change flags and the crop
 * file survive recreation through the saved instance state, and every Rx subscription added to
 * disposables is dropped in onDestroy.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.storage.StorageUtil;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.LanguageUtils;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/**
 * Themed through the app theme engine: getActivityTheme chooses the dark or light style from the
 * "dark_theme" default preference, and getATEKey supplies the key that the Config colour lookups
 * use.
 */
public class SongTagEditorActivity extends ATEActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * The label order matters: the last entry is taken as the genre label and is hidden together
     * with the genre field when no genre is known.
     */
    @BindViews({R.id.song_title_tv, R.id.song_album_tv, R.id.song_artist_tv, R.id.song_genre_tv})
    List<TextView> titleViews;
    @BindView(R.id.song_title_et)
    EditText titleEditText;
    @BindView(R.id.song_album_et)
    EditText albumEditText;
    @BindView(R.id.song_artist_et)
    EditText artistEditText;
    @BindView(R.id.song_genre_et)
    EditText genreEditText;
    @BindView(R.id.albumArtView)
    ImageView albumArt;
    @BindView(R.id.image)
    ImageView albumArtBackground;

    /**
     * The song being edited. The save thread overwrites its title, album and artist fields with
     * the new values. If it is the song now playing, it is then published to PlayerState.
     */
    private Song song;
    private Context context;
    /**
     * title, album and artist are set in loadTags, and genreName in showGenre; they are the
     * baselines that saveTags compares the trimmed field text against. A null baseline means that
     * tag can never count as changed.
     */
    private String title;
    private String album;
    private String genreName;
    private String artist;
    /**
     * Genre found when the screen loaded. Its id is the old membership that saveTags removes after
     * a genre change. When the genre query fails it is a placeholder with id -1.
     */
    private Genre genre;
    /**
     * File URI that UCrop writes the cropped cover to. It is created once and reused by later
     * crops, and it is kept across recreation so a crop result can still be found.
     */
    private Uri captureUri;
    /**
     * Absolute path of the crop file, written as the _data column of the new album art row.
     */
    private String coverPath;
    private Unbinder unbinder;
    private MenuItem saveMenuItem;
    /**
     * Set only when a crop returns successfully; it decides whether onSaveFinished writes the
     * cover as well.
     */
    private boolean coverChanged;
    /**
     * Set by tagChangeListener and never cleared. It lets onCreateOptionsMenu show the save item
     * again after recreation.
     */
    private boolean tagChanged;
    /**
     * True when the screen was recreated from saved state; showGenre then leaves the genre field's
     * current text in place instead of overwriting it with the loaded genre.
     */
    private boolean restored;
    private ProgressDialog progressDialog;
    public static final String EXTRA_SONG = "song";
    List<String> songPaths = new ArrayList<>();
    private static final String CAPTURE_URI = "CaptureUri";
    private static final String COVER_PATH = "CoverPath";
    private static final String COVER_CHANGED_KEY = "CoverChanged";
    private static final String TAG_CHANGED_KEY = "TagChanged";
    /**
     * Holds the subscriptions for blurring, the genre query and saving, so that onDestroy can stop
     * their callbacks before the views are unbound.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Only a true notification has any effect, and only once the menu exists. A later false never
     * hides the save item, so once shown it stays visible.
     */
    private ChangeListener tagChangeListener = changed -> {
        if (saveMenuItem != null && changed) {
            tagChanged = true;
            saveMenuItem.setVisible(true);
        }
    };
    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }

    /**
     * The song is put under EXTRA_SONG, the only extra that onCreate reads; any other launch
     * finishes the screen at once.
     */
    public static Intent newIntent(Context context, Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_SONG, song);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in Preferences, so that every resource
        // this screen loads resolves in that language.
        super.attachBaseContext(LanguageUtils.applyLanguage(newBase, Preferences.getInstance(newBase).getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent, missing extras or an extra that is not a Song each finish the screen
        // before any layout or binding happens.
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }

        Serializable serializable = extras.getSerializable(EXTRA_SONG);
        if (serializable == null || !(serializable instanceof Song)) {
            finish();
            return;
        }
        // The flags are restored before the views load, because loadAlbumArt uses coverChanged and
        // captureUri to show the cropped cover rather than the MediaStore art.
        if (savedInstanceState != null) {
            restored = true;
            coverChanged = savedInstanceState.getBoolean(COVER_CHANGED_KEY, false);
            tagChanged = savedInstanceState.getBoolean(TAG_CHANGED_KEY, false);
            captureUri = savedInstanceState.getParcelable(CAPTURE_URI);
            coverPath = savedInstanceState.getString(COVER_PATH);
        }
        song = (Song) serializable;
        songPaths.add(song.path);
        if (songPaths.isEmpty()) {
            finish();
            return;
        }
        // The order matters: binding must come before applyThemeColors and loadAlbumArt, which
        // touch bound views, and context must be set before loadAlbumArt hands it to Glide.
        setContentView(R.layout.song_tag_editor);
        if (ConfigUtils.isDarkTheme(this)) {
            applyTheme(this);
        }
        unbinder = ButterKnife.bind(this);
        context = this;
        applyThemeColors();
        setupToolbar();
        loadAlbumArt();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the crop target as well as the flags means a crop that returns after the activity
        // was recreated still writes to, and previews, the same file.
        outState.putParcelable(CAPTURE_URI, captureUri);
        outState.putString(COVER_PATH, coverPath);
        outState.putBoolean(COVER_CHANGED_KEY, coverChanged);
        outState.putBoolean(TAG_CHANGED_KEY, tagChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing before unbinding keeps late Rx callbacks from setting drawables on views that
        // are no longer bound.
        disposables.dispose();
        unbinder.unbind();
    }

    @Override
    public String getATEKey() {
        return ThemeHelper.getThemeKey(this);
    }

    private void loadAlbumArt() {
        // Example: after recreation with a finished crop, coverChanged is true and captureUri is
        // set, so the crop file is shown. Otherwise the album's art URI from AppUtils, built from
        // song.albumId, is loaded.
        Uri artUri = coverChanged && captureUri != null ? captureUri : AppUtils.getAlbumArtUri(song.albumId);
        Glide.with(context)
                .load(artUri)
                .placeholder(R.drawable.ic_music_default_big)
                .error(R.drawable.ic_music_default_big)
                .dontAnimate()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the foreground gets Glide's error drawable, and the default
                        // icon is blurred separately for the backdrop.
                        loadDefaultArt();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Blurring runs on the io scheduler and the result is set on the main
                        // thread. If the resource is not a GlideBitmapDrawable, the cast fails
                        // inside the try, so the error is only printed and the backdrop stays as
                        // it was.
                        Disposable disposable = Single.create((SingleOnSubscribe<Drawable>) e -> {
                            try {
                                Drawable drawable = BitmapBlurrer.createBlurredDrawable(((GlideBitmapDrawable) resource).getBitmap(), SongTagEditorActivity.this, 2, 25, 0x44000000);
                                if (drawable != null) {
                                    e.onSuccess(drawable);
                                } else {
                                    e.onError(new NullPointerException("Create blur drawable failed."));
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                e.onError(t);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(drawable -> albumArtBackground.setImageDrawable(drawable), throwable -> throwable.printStackTrace());
                        disposables.add(disposable);
                        // Returning false lets Glide still put the drawable into albumArt; the
                        // listener only adds the blurred backdrop.
                        return false;
                    }
                })
                .into(albumArt);
        // The tag fields are filled only when the song has a file path; otherwise they stay empty
        // and no watchers are attached.
        if (!TextUtils.isEmpty(song.path)) {
            loadTags();
        }
    }

    private void loadDefaultArt() {
        // Loads the default icon as a bitmap through the application context. It feeds only the
        // blurred backdrop; the foreground keeps its error drawable.
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_music_default_big)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Disposable disposable = Single.create((SingleOnSubscribe<Drawable>) e -> {
                            try {
                                Drawable drawable = BitmapBlurrer.createBlurredDrawable(resource, SongTagEditorActivity.this, 2, 25, 0x44000000);
                                if (drawable != null) {
                                    e.onSuccess(drawable);
                                } else {
                                    e.onError(new NullPointerException("Create blur drawable failed."));
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                e.onError(t);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(drawable -> albumArtBackground.setImageDrawable(drawable), throwable -> throwable.printStackTrace());
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Each field gets its text before its watcher is attached. The watcher therefore records the
     * loaded value as its original, and the setText call itself is never reported as an edit. The
     * cursor is moved to the end of each field.
     */
    private void loadTags() {
        title = song.title;
        album = song.albumName;
        artist = song.artistName;
        titleEditText.setText(title);
        titleEditText.setSelection(titleEditText.getText().length());
        titleEditText.addTextChangedListener(new TagTextWatcher(titleEditText, tagChangeListener));
        albumEditText.setText(album);
        albumEditText.setSelection(albumEditText.getText().length());
        albumEditText.addTextChangedListener(new TagTextWatcher(albumEditText, tagChangeListener));
        artistEditText.setText(artist);
        artistEditText.setSelection(artistEditText.getText().length());
        artistEditText.addTextChangedListener(new TagTextWatcher(artistEditText, tagChangeListener));
        // The genre is looked up on a new thread and applied on the main thread. An empty name
        // hides the genre field and its label, but still goes through showGenre, so genreName
        // becomes "" and an empty hidden field never counts as changed.
        Disposable disposable = queryGenre()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genre -> {
                    if (TextUtils.isEmpty(genre.name)) {
                        genreEditText.setVisibility(View.GONE);
                        titleViews.get(titleViews.size() - 1).setVisibility(View.GONE);
                    }
                    SongTagEditorActivity.this.genre = genre;
                    showGenre(genre.name);
                }, throwable -> {
                    // On error showGenre is not called, so genreName stays null and saveTags
                    // treats the genre as unchanged. The placeholder id -1 only matters if a genre
                    // change were attempted.
                    genre = new Genre(-1, "", -1, 0);
                    genreEditText.setVisibility(View.GONE);
                    titleViews.get(titleViews.size() - 1).setVisibility(View.GONE);
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

    private void showGenre(String genreName) {
        // genreName is the baseline for saveTags. The watcher attached below records the field's
        // current text, so after recreation its baseline is the restored text rather than the
        // loaded genre.
        this.genreName = genreName;
        if (!restored) {
            genreEditText.setText(genreName);
        }
        genreEditText.setSelection(genreEditText.getText().length());
        genreEditText.addTextChangedListener(new TagTextWatcher(genreEditText, tagChangeListener));
    }

    /**
     * Runs on whatever scheduler subscribes to it. It reads the genres of this audio id on the
     * "external" volume and returns id -1 with an empty name when the cursor is null or has no
     * rows. A null name becomes "".
     */
    private Single<Genre> queryGenre() {
        return Single.fromCallable(() -> {
            ContentResolver contentResolver = getContentResolver();
            String[] projection = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
            Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) song.id);
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            int id = -1;
            String genreName = "";
            if (cursor != null) {
                // Only the first row is used, so a song that belongs to several genres shows and
                // edits just the first one.
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    genreName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                    if (genreName == null) {
                        genreName = "";
                    }
                }
                cursor.close();
            }
            return new Genre(id, genreName, -1, 0);
        });
    }

    private void applyThemeColors() {
        // Light theme: labels get the secondary text colour, and fields get the primary text
        // colour with an underline tinted by a translucent primary colour. Dark theme: the
        // underline background is filtered to the dark accent while the field is focused and to
        // the secondary colour otherwise.
        if (!ConfigUtils.isDarkTheme(this)) {
            int textColor = Config.textColorSecondary(this, getATEKey());
            int primaryTextColor = Config.textColorPrimary(this, getATEKey());
            ButterKnife.apply(titleViews, (view, index) -> view.setTextColor(textColor));
            List<EditText> editTextList = new ArrayList<>();
            editTextList.add(titleEditText);
            editTextList.add(albumEditText);
            editTextList.add(artistEditText);
            editTextList.add(genreEditText);
            int translucentPrimary = AppUtils.translucentColor(Config.primaryColor(this, getATEKey()));
            ButterKnife.apply(editTextList, (editText, index) -> {
                com.afollestad.appthemeengine.util.TintHelper.setTint(editText, translucentPrimary, false);
                editText.setTextColor(primaryTextColor);
            });
        } else {
            int textColor = Config.textColorSecondary(this, getATEKey());
            int primaryTextColor = Config.textColorPrimary(this, getATEKey());
            int darkAccent = getResources().getColor(R.color.colorAccentDarkTheme);
            List<EditText> editTextList = new ArrayList<>();
            editTextList.add(titleEditText);
            editTextList.add(albumEditText);
            editTextList.add(artistEditText);
            editTextList.add(genreEditText);
            View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> view.getBackground().setColorFilter(hasFocus ? darkAccent : textColor, PorterDuff.Mode.SRC_IN);
            ButterKnife.apply(editTextList, (editText, index) -> {
                editText.setTextColor(primaryTextColor);
                // Sets the filter for the current focus state, since the listener only fires when
                // focus changes later.
                editText.getBackground().setColorFilter(editText.hasFocus() ? darkAccent : textColor, PorterDuff.Mode.SRC_IN);
                editText.setOnFocusChangeListener(focusChangeListener);
            });
        }
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because setSupportActionBar was just called with
        // the bound toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.edit_tags));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        // Changes flagged before the menu existed, such as after recreation, show the save item as
        // soon as it is created.
        if (saveMenuItem != null && (tagChanged || coverChanged)) {
            saveMenuItem.setVisible(true);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so unsaved edits get the same
                // discard prompt as the back key.
                onBackPressed();
                break;
            case R.id.menu_save:
                Analytics.logEvent(context,"歌曲信息修改","Save","");
                validateAndSave();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validateAndSave() {
        // Only the title is required; a blank album or artist is still saved when its loaded value
        // was not blank, because saveTags compares the trimmed text with the baseline.
        if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
            Toast.makeText(this, R.string.title_is_null, Toast.LENGTH_SHORT).show();
        } else {
            saveTags();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible save item is the sign of unsaved edits, whether to the tags or to the cover.
        if (saveMenuItem.isVisible()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDiscardDialog() {
        try {
            // OK finishes the screen and drops the edits; Cancel dismisses the dialog and keeps
            // editing. If showing the dialog throws, the exception is only printed.
            new MaterialDialog.Builder(context)
                    .title(R.string.discard)
                    .content(R.string.tag_edit_discard_change)
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> finish())
                    .onNegative((dialog, which) -> {
                        Analytics.logEvent(context,"歌曲信息修改","Discard","");
                        dialog.dismiss();
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTags() {
        // The progress dialog cannot be cancelled and stays up until one of the result paths below
        // hides it or the screen finishes.
        showProgress();
        // The work runs on a new thread and reads the EditText contents from there. It emits true
        // when nothing needs writing or every write succeeds, and false when a write fails.
        // onSaveFinished may still write the cover after a true result.
        Disposable saveDisposable = Single.create((SingleOnSubscribe<Boolean>) e -> {
            if (saveMenuItem.isVisible()) {
                String newTitle = titleEditText.getText().toString().trim();
                String newAlbum = albumEditText.getText().toString().trim();
                String newArtist = artistEditText.getText().toString().trim();
                String newGenre = genreEditText.getText().toString().trim();
                // Example: title "Song A" with field text "Song A  " trims to equal, so it is not
                // changed. Field text "Song B" is changed.
                boolean isTitleChanged = (title != null && newTitle != null && !title.equals(newTitle));
                boolean isAlbumChanged = (album != null && newAlbum != null && !album.equals(newAlbum));
                boolean isArtistChanged = (artist != null && newArtist != null && !artist.equals(newArtist));
                boolean isGenreChanged = (genreName != null && newGenre != null && !genreName.equals(newGenre));

                // With only a new cover and no tag edits, this emits true, so onSaveFinished goes
                // on to write the cover.
                if (!isTitleChanged && !isAlbumChanged && !isArtistChanged && !isGenreChanged) {
                    e.onSuccess(true);
                } else {
                    ContentResolver resolver = getContentResolver();
                    if (isTitleChanged || isAlbumChanged || isArtistChanged) {
                        ContentValues values = new ContentValues();
                        if (isArtistChanged) {
                            Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Artist");
                            values.put(MediaStore.Audio.AudioColumns.ARTIST, newArtist);
                            // The in-memory song is updated before the MediaStore update. If no
                            // row is updated, the object already holds the new values even though
                            // false is emitted.
                            song.artistName = newArtist;
                        }
                        if (isAlbumChanged) {
                            Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Album");
                            values.put(MediaStore.Audio.AudioColumns.ALBUM, newAlbum);
                            song.albumName = newAlbum;
                        }
                        if (isTitleChanged) {
                            Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Title");
                            values.put(MediaStore.Audio.AudioColumns.TITLE, newTitle);
                            song.title = newTitle;
                        }

                        // One update covers all changed text columns. It matches the audio row by
                        // _ID, with the id passed as a string argument.
                        int rowUpdated = resolver.update(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                values,
                                MediaStore.Audio.Media._ID + " = ?",
                                new String[]{song.id + ""}
                        );
                        if (rowUpdated < 1) {
                            e.onSuccess(false);
                            return;
                        }
                    }
                    // Only this song changes genre: it joins the genre of the new name (added when
                    // there is none), then leaves its old one. If it can't join, the result is
                    // false, as for the other tags.
                    if (isGenreChanged) {
                        Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Genre");
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Genres.NAME, newGenre);
                        long genreId = -1;
                        // The genre is found by exact name, and the first match is used. With no
                        // match a new genre row is inserted, and its id is read from the returned
                        // URI.
                        Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.Genres._ID}, MediaStore.Audio.Genres.NAME + " = ?",
                                new String[]{newGenre}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                genreId = cursor.getLong(0);
                            }
                            cursor.close();
                        }
                        if (genreId == -1) {
                            Uri genreUri = resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
                            genreId = genreUri == null ? -1 : ContentUris.parseId(genreUri);
                        }
                        ContentValues member = new ContentValues();
                        member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, song.id);
                        // Thanks to the short-circuit, no membership insert is tried when no genre
                        // id could be found or created.
                        if (genreId == -1 || resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member) == null) {
                            Log.e("SongTagEditorActivity", "Update genre failed");
                            e.onSuccess(false);
                            return;
                        }
                        // The old membership is removed only after the new one is inserted. The
                        // number of rows deleted is not checked.
                        resolver.delete(MediaStore.Audio.Genres.Members.getContentUri("external", genre.id),
                                MediaStore.Audio.Genres.Members.AUDIO_ID + " = ?", new String[]{song.id + ""});
                    }
                    e.onSuccess(true);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    // The result is acted on even when it arrives while the screen is paused, so
                    // the progress dialog goes and the screen closes although the user left it.
                    if (saved) {
                        // When the edited song is the one playing, the player state is updated so
                        // other screens see the new tags.
                        if (song.id == PlayerState.currentSongId) {
                            updateCurrentSong();
                        }
                        onSaveFinished();
                    } else {
                        hideProgress();
                        Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                    }
                }, throwable -> {
                    hideProgress();
                    Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                    finish();
                    throwable.printStackTrace();
                });
        disposables.add(saveDisposable);
    }

    private void updateCurrentSong() {
        // The refresh runs on the background executor and its disposable joins the others.
        // PlayerState.currentSong is replaced, and the new song is emitted on songSubject so
        // observers receive the edited tags.
        disposables.add(BackgroundExecutor.execute(() -> MusicController.refreshCurrentSong()));
        PlayerState.currentSong = song;
        PlayerState.songSubject.onNext(PlayerState.currentSong);
    }

    private void showProgress() {
        // The dialog is built on first use and reused for later saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden, so the result paths
        // can call it freely.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onSaveFinished() {
        // coverChanged is set only when a crop has finished; a crop that was started and
        // cancelled leaves it false, so only tags were edited and the screen can close at once.
        if (!coverChanged) {
            hideProgress();
            Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The cover is written off the main thread and the result is handled on it. On success
            // Glide's memory cache is cleared so the new art is reloaded, and the screen closes.
            // On failure the progress dialog is hidden and the screen stays open.
            writeCoverToMediaStore().subscribe(saved -> {
                hideProgress();
                if (saved) {
                    Glide.get(this).clearMemory();
                    Analytics.logEvent(context,"歌曲信息修改","修改封面","成功");
                    Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_LONG).show();
                    Analytics.logEvent(context,"歌曲信息修改","修改封面","失败");
                }
            }, throwable -> {
                hideProgress();
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_LONG).show();
                throwable.printStackTrace();
                Analytics.logEvent(context,"歌曲信息修改","修改封面","失败");
            });
        }
    }

    @OnClick(R.id.cover_iv)
    public void chooseAlbumArtwork() {
        pickImage();
    }

    /**
     * Both launch paths use request code 902, which onActivityResult routes to startCrop.
     * ACTION_PICK is tried first and the GET_CONTENT chooser is the fallback when no app resolves
     * it or launching throws.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // If even the chooser cannot start, the exception is only printed and no picker opens.
            startActivityForResult(Intent.createChooser(intent, null), 902);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop returns silently and leaves the flags unchanged. Only a UCrop
        // error shows a message, taken from the error when there is one.
        if (resultCode != RESULT_OK) {
            if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                if (cropError != null) {
                    Log.e("SongTagEditorActivity", "handleCropError: ", cropError);
                    Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        // A successful result with no data is handed to the superclass and otherwise ignored.
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // REQUEST_CROP is the request code that UCrop's start(Activity) uses for its result.
            case UCrop.REQUEST_CROP:
                // captureUri is normally set already, because startCrop creates it before
                // launching. The other branch takes the output URI from UCrop instead. Either way
                // the save item is shown, coverChanged is set and the new file is previewed.
                if (captureUri != null) {
                    tagChangeListener.onChanged(true);
                    coverChanged = true;
                    loadArtwork(captureUri);
                } else {
                    captureUri = UCrop.getOutput(data);
                    tagChangeListener.onChanged(true);
                    coverChanged = true;
                    loadArtwork(captureUri);
                }
                break;
            case 902:
                Uri selectedImage = data.getData();
                // A pick that returns no URI is ignored, and no crop starts.
                if (selectedImage != null) {
                    startCrop(selectedImage);
                }
                break;
        }
    }

    /**
     * Called by the text watchers and by a finished crop; true means there is something to save.
     */
    interface ChangeListener {
        void onChanged(boolean changed);
    }

    // 开始裁剪图片
    private void startCrop(Uri uri) {
        // The first crop creates the target file, and later crops reuse the same URI, so each one
        // overwrites it. The crop is square, capped at 640×640 and saved as JPEG, and its result
        // comes back under UCrop.REQUEST_CROP.
        if (captureUri == null) {
            captureUri = createCoverFile();
        }
        UCrop crop = UCrop.of(uri, captureUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(640, 640);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        crop.withOptions(options).start(this);
    }

    private Uri createCoverFile() {
        // The folder is named by the hash of title + "_" + artist. Example: title "A" and artist
        // "B" give "A_B".hashCode() = 65×961 + 95×31 + 66 = 65476. With tags not loaded, the name
        // is built from "null_null".
        String parentPath = StorageUtil.getArtworkCacheDir(this);
        String tempDirName = title + "_" + artist;
        parentPath += tempDirName.hashCode() + "/";
        File dir = new File(parentPath);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.isDirectory()) {
            for (String children : dir.list()) {
                new File(dir, children).delete();
            }
        }

        // The file name is the current time in milliseconds plus ".artwork". If createNewFile
        // fails, the error is only printed, and the path and URI are still returned.
        File newCover = new File(dir, System.currentTimeMillis() + ".artwork");
        if (!newCover.exists()) {
            try {
                newCover.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Records the path as a side effect, for writeCoverToMediaStore to use later.
        coverPath = newCover.getAbsolutePath();
        return Uri.fromFile(newCover);
    }

    private void loadArtwork(Uri uri) {
        // Memory and disk caching are both skipped because each crop reuses the same file URI, and
        // a cached copy would show the previous crop. The load uses the application context.
        Glide.with(context.getApplicationContext())
                .load(uri)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure nothing extra is done: the backdrop keeps its earlier blur
                        // and Glide handles the foreground.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Disposable disposable = Single.create((SingleOnSubscribe<Drawable>) e -> {
                            try {
                                Drawable drawable = BitmapBlurrer.createBlurredDrawable(((GlideBitmapDrawable) resource).getBitmap(), SongTagEditorActivity.this, 2, 25, 0x44000000);
                                if (drawable != null) {
                                    e.onSuccess(drawable);
                                } else {
                                    e.onError(new NullPointerException("Create blur drawable failed."));
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                e.onError(t);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(drawable -> albumArtBackground.setImageDrawable(drawable), throwable -> throwable.printStackTrace());
                        disposables.add(disposable);
                        return false;
                    }
                })
                .into(albumArt);
    }

    /**
     * Compares the trimmed current text with the untrimmed text the field held when the watcher
     * was made. Each change is logged at error level.
     */
    private static class TagTextWatcher implements TextWatcher {
        private String originalText;
        private ChangeListener listener;

        public TagTextWatcher(EditText editText, ChangeListener listener) {
            originalText = editText.getText().toString();
            Log.e("SongTagEditorActivity", "Origin text:" + originalText);
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString().trim();
            Log.e("SongTagEditorActivity", "New text:" + newText);
            // Blank text is never reported as a change. Example: original " Hi" and current " Hi"
            // trim to "Hi", which differs from " Hi", so the change is reported.
            boolean isChanged = !TextUtils.isEmpty(newText) && !newText.equals(originalText);
            listener.onChanged(isChanged);
        }
    }

    private Observable<Boolean> writeCoverToMediaStore() {
        return Observable.fromCallable(() -> {
            // The song is reloaded by id so that the album id of its current MediaStore row is
            // used.
            Song song = SongLoader.getSongForId(this, this.song.id);
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            // The old album art row is deleted before the new one is inserted; the delete count is
            // only logged.
            int albumsDeleted = contentResolver.delete(ContentUris.withAppendedId(albumArtUri, song.albumId), null, null);
            Log.d("SongTagEditorActivity", "No of album arts deleted is " + albumsDeleted);
            values.put("album_id", song.albumId);
            values.put("_data", coverPath);
            boolean success = false;
            Uri insertedUri = contentResolver.insert(albumArtUri, values);
            if (insertedUri != null) {
                // Only a successful insert records the change time under the album id and clears
                // Glide's disk cache. A null insert result gives false.
                PlayerState.artChangeTimeById.put(song.albumId, System.currentTimeMillis());
                success = true;
                Log.d("SongTagEditorActivity", "Inserted Uri is " + insertedUri);
                Glide.get(this).clearDiskCache();
            }
            return success;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

}
