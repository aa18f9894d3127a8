/*
 * Connects a SongTagEditorActivity to its layout: the constructor looks up each required view by
 * id, casts it and stores it in the activity's fields, and hooks a debounced click on the album
 * art to chooseAlbumArtwork. The constructor must run once before the fields are used, and unbind
 * may be called only once afterwards, since it drops the target and clears the same fields.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Binds SongTagEditorActivity's views by id and wires the album art click. unbind() undoes both.
 */
public class SongTagEditorActivity_ViewBinding implements Unbinder {
  private SongTagEditorActivity target;

  private View albumArtView;

  public SongTagEditorActivity_ViewBinding(SongTagEditorActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, so a layout change fails here rather than later with a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.artistEditText = Utils.findRequiredViewAsType(source, R.id.new_artist_name, "field 'artistEditText'", EditText.class);
    target.albumEditText = Utils.findRequiredViewAsType(source, R.id.new_album_name, "field 'albumEditText'", EditText.class);
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.new_track_name, "field 'titleEditText'", EditText.class);
    target.genreEditText = Utils.findRequiredViewAsType(source, R.id.new_genre_name, "field 'genreEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = Utils.castView(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    // Kept so unbind() can remove the click listener after the target's fields are cleared.
    albumArtView = view;
    // The debouncing listener ignores repeated taps that arrive before the current click has been
    // handled, so the artwork chooser opens once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'albumArtBackground'", ImageView.class);
    // Holds four title labels in a fixed order: track, album, artist, genre.
    target.titleViews = Utils.listOf(new TextView[]{
        Utils.findRequiredViewAsType(source, R.id.track_title, "field 'titleViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.album_title, "field 'titleViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.artist_title, "field 'titleViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.genre_title, "field 'titleViews'", TextView.class)});
  }

  @Override
  public void unbind() {
    SongTagEditorActivity target = this.target;
    // The target is cleared below, so a second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.artistEditText = null;
    target.albumEditText = null;
    target.titleEditText = null;
    target.genreEditText = null;
    target.albumArt = null;
    target.albumArtBackground = null;
    target.titleViews = null;

    // Removing the listener ends the link between the view and this binding, which held the target
    // through the click callback.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
