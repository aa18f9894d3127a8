/*
 * Looks up each now-playing view by id in the inflated layout, stores it in the fragment's
 * package-private fields, and clears them all on unbind. Required lookups fail for a layout that
 * lacks the view. The album line and queue list come back null when absent, and the fragment
 * checks for that before using them.
 */
package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.steamcrafted.materialiconlib.MaterialIconView;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.widgets.PlayPauseButton;

/**
 * Binds the views every now-playing style has; the album line and the queue list are optional.
 * The styles with views of their own extend it.
 */
public class BaseNowplayingFragment_ViewBinding implements Unbinder {
  private BaseNowplayingFragment target;

  /**
   * Runs from ButterKnife.bind in onCreateView, so the fields are set before initViews reads them.
   */
  public BaseNowplayingFragment_ViewBinding(BaseNowplayingFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.albumart = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumart'", ImageView.class);
    target.songtitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songtitle'", TextView.class);
    target.songartist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'songartist'", TextView.class);
    // Optional: style layouts without an album line leave songalbum null, and showSong skips it.
    target.songalbum = Utils.findOptionalViewAsType(source, R.id.song_album, "field 'songalbum'", TextView.class);
    target.elapsedtime = Utils.findRequiredViewAsType(source, R.id.song_elapsed_time, "field 'elapsedtime'", TextView.class);
    target.songduration = Utils.findRequiredViewAsType(source, R.id.song_duration, "field 'songduration'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'seekBar'", SeekBar.class);
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
    target.playPauseWrapper = Utils.findRequiredView(source, R.id.playpausewrapper, "field 'playPauseWrapper'");
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playPauseButton'", PlayPauseButton.class);
    target.shuffle = Utils.findRequiredViewAsType(source, R.id.shuffle, "field 'shuffle'", ImageView.class);
    // Optional as well; a null list makes initViews skip the queue strip.
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.queue_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseNowplayingFragment target = this.target;
    // A second unbind throws rather than quietly clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so the check above catches any later call.
    this.target = null;

    // Every field goes back to null, so the fragment keeps no views of the destroyed layout.
    target.toolbar = null;
    target.albumart = null;
    target.songtitle = null;
    target.songartist = null;
    target.songalbum = null;
    target.elapsedtime = null;
    target.songduration = null;
    target.seekBar = null;
    target.previous = null;
    target.next = null;
    target.playPauseWrapper = null;
    target.playPauseButton = null;
    target.shuffle = null;
    target.recyclerView = null;
  }
}
