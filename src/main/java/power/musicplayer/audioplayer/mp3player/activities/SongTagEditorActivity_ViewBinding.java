package power.musicplayer.audioplayer.mp3player.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Binds SongTagEditorActivity's views by id and wires the album art click. a() undoes both.
 */
public class SongTagEditorActivity_ViewBinding implements Unbinder {
  private SongTagEditorActivity target;

  private View albumArtView;

  public SongTagEditorActivity_ViewBinding(SongTagEditorActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = c_2.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.artistEditText = c_2.b(source, R.id.new_artist_name, "field 'artistEditText'", EditText.class);
    target.albumEditText = c_2.b(source, R.id.new_album_name, "field 'albumEditText'", EditText.class);
    target.titleEditText = c_2.b(source, R.id.new_track_name, "field 'titleEditText'", EditText.class);
    target.genreEditText = c_2.b(source, R.id.new_genre_name, "field 'genreEditText'", EditText.class);
    view = c_2.a(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = c_2.c(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    // Kept so a() can remove the click listener after the target's fields are cleared.
    albumArtView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = c_2.b(source, R.id.album_art_blurred, "field 'albumArtBackground'", ImageView.class);
    // titleViews are ordered track, album, artist, genre.
    target.titleViews = c_2.a(new TextView[]{
        c_2.b(source, R.id.track_title, "field 'titleViews'", TextView.class), 
        c_2.b(source, R.id.album_title, "field 'titleViews'", TextView.class), 
        c_2.b(source, R.id.artist_title, "field 'titleViews'", TextView.class), 
        c_2.b(source, R.id.genre_title, "field 'titleViews'", TextView.class)});
  }

  @Override
  public void a() {
    SongTagEditorActivity target = this.target;
    // A second call fails because the first call sets target to null.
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

    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
