/*
 * Renames a single artist, album or genre in the device's media store from a dialog. onCreate
 * picks the model by its runtime type. onCreateDialog binds the fields, shows only the matching
 * one and fills it, and keeps OK disabled until the edited text is non-empty and differs from the
 * original. OK runs saveTags: on a new thread it compares the trimmed text, then either rewrites
 * the album or artist column of every matching song in batches of 20, or renames the genre row.
 * The result returns to the main thread, where a toast is shown and the dialog is closed. The save
 * subscription lives in disposables and is cleared in onDestroyView.
 */
package power.musicplayer.audioplayer.mp3player.tagger;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.GenresColumns;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Renames one item, chosen by the runtime type of the "model" argument: an Artist, an Album or a
 * Genre.
 */
public class TaggerDialog extends DialogFragment {
    /**
     * Assigned by ButterKnife.bind in onCreateDialog through TaggerDialog_ViewBinding. All three
     * exist in the layout, but bindViews shows only the one for the model.
     */
    @BindView(R.id.new_artist_name)
    EditText artistEditText;
    @BindView(R.id.new_album_name)
    EditText albumEditText;
    @BindView(R.id.new_genre_name)
    EditText genreEditText;
    /**
     * Built in onCreateDialog; validationListener and the focus, show and dismiss listeners all
     * dereference it.
     */
    private MaterialDialog materialDialog;
    private TextInputLayout albumLayout, artistLayout, genreLayout;
    /**
     * The field matching the model type, or null when the model is none of the three, in which
     * case bindListeners adds no listeners.
     */
    private EditText activeEditText;
    private Artist artistModel;
    private Album albumModel;
    private Genre genreModel;
    /**
     * Original names from the model; saveTags compares the trimmed new text against them.
     */
    private String artistName, albumName, genreName;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Enables OK whenever a ValidationWatcher reports valid text and disables it otherwise.
     */
    private ValidityListener validationListener = isValid ->
            materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(isValid);

    public static TaggerDialog newInstance(Serializable model) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("model", model);
        TaggerDialog dialog = new TaggerDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exactly one model field is set, checked in the order Artist, Album, Genre. Any other
        // type leaves all three null, so getEditType returns "" and no field is shown as active.
        Serializable model = getArguments().getSerializable("model");
        if (model instanceof Artist) artistModel = (Artist) model;
        else if (model instanceof Album) albumModel = (Album) model;
        else if (model instanceof Genre) genreModel = (Genre) model;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes a running save; doOnDispose then dismisses its progress dialog.
        disposables.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tagger, null, false);
        // Must run before bindViews and populateFields, which both read the three bound EditTexts.
        ButterKnife.bind(this, v);

        bindViews(v);
        populateFields();

        materialDialog = new MaterialDialog.Builder(getContext())
                .customView(v, false)
                .title(R.string.edit_tag)
                .positiveText(R.string.button_ok)
                .onPositive((dialog, which) -> {
                    logSave();
                    saveTags();
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative((dialog, which) -> {
                    logCancel();
                    dismiss();
                })
                .autoDismiss(false)
                .build();

        // OK stays disabled until validationListener enables it, so an untouched name cannot be
        // submitted.
        materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        bindListeners();

        return materialDialog;
    }

    private void bindListeners() {
        if (activeEditText != null) {
            activeEditText.setOnFocusChangeListener((v, hasFocus) -> {
                // Forces the soft keyboard visible whenever the active field gains focus.
                if (hasFocus)
                    materialDialog.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            });
            // Focusing the field on show triggers the focus listener above, so the keyboard opens
            // with the dialog.
            materialDialog.setOnShowListener(dialog -> activeEditText.requestFocus());
            // Hides the keyboard on dismiss, using the active field's window token.
            materialDialog.setOnDismissListener(dialog ->
                    ((InputMethodManager) activeEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(activeEditText.getWindowToken(), 0));
        }
    }

    private void logCancel() {
        Analytics.logEvent(getContext(), "Rename", getEditType(), "Cancel");
    }

    private void logSave() {
        Analytics.logEvent(getContext(), "Rename", getEditType(), "Save");
    }

    /**
     * Returns the label used in the analytics events, or "" when no model is set.
     */
    private String getEditType() {
        String type = "";
        if (artistModel != null)
            type = "Artist";
        else if (albumModel != null)
            type = "Album";
        else if (genreModel != null)
            type = "Genre";
        return type;
    }

    private void bindViews(View dialogView) {
        // All three layouts are looked up, but only the one for the model stays visible.
        albumLayout = findInputLayout(albumEditText);
        artistLayout = findInputLayout(artistEditText);
        genreLayout = findInputLayout(genreEditText);
        if (artistModel != null) {
            activeEditText = artistEditText;
            artistLayout.setVisibility(View.VISIBLE);
            albumLayout.setVisibility(View.GONE);
            genreLayout.setVisibility(View.GONE);
        } else if (albumModel != null) {
            activeEditText = albumEditText;
            albumLayout.setVisibility(View.VISIBLE);
            artistLayout.setVisibility(View.GONE);
            genreLayout.setVisibility(View.GONE);
        } else if (genreModel != null) {
            activeEditText = genreEditText;
            albumLayout.setVisibility(View.GONE);
            artistLayout.setVisibility(View.GONE);
            genreLayout.setVisibility(View.VISIBLE);
        } else {
            activeEditText = null;
        }
    }

    /**
     * Watchers are attached after setText, so filling the field does not call validationListener,
     * which needs materialDialog, built only after this method returns. Each watcher's
     * originalText is the model name just set.
     */
    void populateFields() {
        if (albumModel != null) {
            albumName = albumModel.title;
            albumEditText.setText(albumName);
            albumEditText.setSelection(albumEditText.getText().length());
            albumEditText.addTextChangedListener(new ValidationWatcher(albumEditText, validationListener));
        }
        if (artistModel != null) {
            artistName = artistModel.name;
            artistEditText.setText(artistName);
            artistEditText.setSelection(artistEditText.getText().length());
            artistEditText.addTextChangedListener(new ValidationWatcher(artistEditText, validationListener));
        }
        if (genreModel != null) {
            genreName = genreModel.name;
            genreEditText.setText(genreName);
            genreEditText.setSelection(genreEditText.getText().length());
            genreEditText.addTextChangedListener(new ValidationWatcher(genreEditText, validationListener));
        }


        // All three fields are tinted, hidden ones included.
        List<EditText> list = new ArrayList<>();

        list.add(albumEditText);
        list.add(artistEditText);
        list.add(genreEditText);

        int textColor = AppUtils.adjustColor(Config.primaryColor(getContext(), ThemeHelper.getThemeKey(getContext())));
        ButterKnife.apply(list, (text, index) -> {
            com.afollestad.appthemeengine.util.TintHelper.setTint(text, textColor, false);
        });


    }

    private void saveTags() {
        // Shown on the main thread before the background work starts.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.saving_tags));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so it stays up until the update emits or the save is
        // disposed.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The work runs on a new thread; the result is delivered on the main thread.
        Disposable disposable = Single.create((SingleOnSubscribe<Boolean>) s -> {
            String newAlbum = albumEditText.getText().toString().trim();
            String newArtist = artistEditText.getText().toString().trim();
            String newGenre = genreEditText.getText().toString().trim();

            boolean albumChanged = false, artistChanged = false, genreChanged = false;

            // Only the branch for the current model is evaluated, so at most one kind of change is
            // made per save.
            if (albumModel != null) {
                albumChanged = albumName != null && newAlbum != null && !albumName.equals(newAlbum);
            } else if (artistModel != null) {
                artistChanged = artistName != null && newArtist != null && !artistName.equals(newArtist);
            } else if (genreModel != null) {
                genreChanged = genreModel != null && newGenre != null && !genreModel.equals(newGenre);
            }

            // With no change, the Single emits false and the user sees the rename-failed toast.
            if (!albumChanged && !artistChanged && !genreChanged) {
                s.onSuccess(false);
                return;
            }

            ContentResolver resolver = getContext().getContentResolver();
            Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            List<Integer> albumSongIds = new ArrayList<>();

            // Collects the id of every song whose ALBUM_ID matches the album; these are the rows
            // updated below.
            if (albumChanged) {
                final String[] PROJECTION = {
                        BaseColumns._ID
                };
                final String SELECTION = AudioColumns.ALBUM_ID + " = ?";
                MediaQuery query = new MediaQuery.MediaQueryBuilder()
                        .uri(uri)
                        .projection(PROJECTION)
                        .selection(SELECTION)
                        .args(new String[]{"" + albumModel.id})
                        .build();

                Cursor cursor = MediaQueryHelper.query(getContext(), query);
                // A null cursor leaves the id list empty, so the album update below is skipped.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Get ID of each song from album
                        albumSongIds.add(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                    }
                    cursor.close();
                }
            }

            List<Integer> artistSongIds = new ArrayList<>();
            // Same lookup for songs with the artist's ARTIST_ID.
            if (artistChanged) {
                final String[] PROJECTION = {
                        BaseColumns._ID
                };
                final String SELECTION = AudioColumns.ARTIST_ID + " = ?";
                MediaQuery query = new MediaQuery.MediaQueryBuilder()
                        .uri(uri)
                        .projection(PROJECTION)
                        .selection(SELECTION)
                        .args(new String[]{"" + artistModel.id})
                        .build();

                Cursor cursor = MediaQueryHelper.query(getContext(), query);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Get ID of each song from artist
                        artistSongIds.add(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                    }
                    cursor.close();
                }
            }

            // Updates are applied in batches of 20 operations
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Updates go in batches of 20; 45 ids give batches of 20, 20 and 5. A failing batch is
            // logged and the next still runs, so earlier batches stay applied; the result is false.
            boolean batchFailed = false;
            // start advances by the number of operations actually queued, so the final short batch
            // ends the loop. The list is cleared after each batch so it can be reused for the
            // next.
            if (albumSongIds.size() > 0) {
                int start = 0;
                while (start < albumSongIds.size()) {
                    for (int i = start; i < start + 20 && i < albumSongIds.size(); i++) {
                        int id = albumSongIds.get(i);
                        ContentProviderOperation.Builder builder =
                                ContentProviderOperation.newUpdate(uri).withSelection(BaseColumns._ID + " = ?", new String[]{id + ""});
                        ContentValues values = new ContentValues();
                        values.put(AudioColumns.ALBUM, newAlbum);

                        builder.withValues(values);
                        operations.add(builder.build());
                    }
                    try {
                        getContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);
                    } catch (Throwable e) {
                        batchFailed = true;
                        e.printStackTrace();
                    }
                    start += operations.size();
                    operations.clear();
                }
            }
            // Same batching for the artist column; values and selection only differ from the album
            // path in the column written.
            if (artistSongIds.size() > 0) {
                int start = 0;
                while (start < artistSongIds.size()) {
                    for (int i = start; i < start + 20 && i < artistSongIds.size(); i++) {
                        int id = artistSongIds.get(i);
                        ContentValues values = new ContentValues();
                        values.put(AudioColumns.ARTIST, newArtist);
                        ContentProviderOperation.Builder builder =
                                ContentProviderOperation.newUpdate(uri)
                                        .withValues(values)
                                        .withSelection(BaseColumns._ID + " = ?", new String[]{id + ""});
                        operations.add(builder.build());
                    }
                    try {
                        getContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);
                    } catch (Throwable e) {
                        batchFailed = true;
                        e.printStackTrace();
                    }
                    start += operations.size();
                    operations.clear();
                }
            }

            // A genre is renamed with a single update of its own row in the Genres table. Zero
            // updated rows are only logged and do not change the result.
            if (genreChanged) {
                ContentValues values = new ContentValues();
                values.put(GenresColumns.NAME, newGenre);
                int rowsUpdated = resolver.update(Genres.EXTERNAL_CONTENT_URI,
                        values,
                        Genres._ID + " = ?",
                        new String[]{genreModel.id + ""});
                if (rowsUpdated < 1) Log.e("TaggerDialog", "Update genre failed");
            }
            // Emits true unless some batch threw.
            s.onSuccess(!batchFailed);
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(progressDialog::dismiss)
                .subscribe(result -> {
                    // The UI steps run only while the fragment is resumed.
                    if (isResumed()) {
                        progressDialog.dismiss();
                        if (result) {
                            // Only a genre rename sends the refresh broadcast.
                            if (genreModel != null)
                                getContext().sendBroadcast(new Intent("power.musicplayer.audioplayer.mp3player.refresh"));
                            Toast.makeText(getContext(), R.string.rename_success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), R.string.rename_failed, Toast.LENGTH_LONG).show();
                        }
                        dismiss();
                    }

                }, throwable -> {
                    if (isResumed()) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), R.string.rename_failed, Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    throwable.printStackTrace();
                });

        // Kept so that onDestroyView() can dispose it.
        disposables.add(disposable);
    }

    /**
     * Any exception from show() is printed and the dialog is not shown.
     */
    public void showSafely(FragmentManager supportFragmentManager) {
        try {
            show(supportFragmentManager, "TaggerDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the TextInputLayout parent, or the grandparent when the field sits inside a
     * FrameLayout, and null for any other parent.
     */
    private TextInputLayout findInputLayout(EditText editText) {
        if (editText.getParent() instanceof TextInputLayout) {
            return (TextInputLayout) editText.getParent();
        } else if (editText.getParent() instanceof FrameLayout) {
            return (TextInputLayout) editText.getParent().getParent();
        }
        return null;
    }

    // TextWatcher that handles text validation
    private static class ValidationWatcher implements TextWatcher {
        private ValidityListener listener;
        private String originalText;

        public ValidationWatcher(EditText editText, ValidityListener listener) {
            this.originalText = editText.getText().toString();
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
            String text = s.toString().trim();

            boolean isValid = !TextUtils.isEmpty(text) && !text.equals(originalText);

            listener.onValidityChanged(isValid);
        }
    }

    /**
     * Receives each validity result; TaggerDialog's implementation toggles the OK button.
     */
    interface ValidityListener {
        void onValidityChanged(boolean isValid);
    }
}
