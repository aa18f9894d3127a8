/*
 * Connects ScanFoldersFragment's six annotated view fields to the inflated view. The constructor
 * looks each one up by id in source and assigns it, and unbind nulls them all. No listeners are
 * set here, since the fragment wires its own clicks.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ezy.ui.view.RoundButton;

import power.musicplayer.audioplayer.mp3player.R;

public class ScanFoldersFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which throws if called a second time.
   */
  private ScanFoldersFragment target;

  public ScanFoldersFragment_ViewBinding(ScanFoldersFragment target, View source) {
    this.target = target;

    target.folderRecyclerView = Utils.findRequiredViewAsType(source, R.id.folder_recycler_view, "field 'folderRecyclerView'", RecyclerView.class);
    target.okButton = Utils.findRequiredViewAsType(source, R.id.button_ok, "field 'okButton'", RoundButton.class);
    target.selectAllImageView = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'selectAllImageView'", ImageView.class);
    target.selectAllTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'selectAllTitle'", TextView.class);
    // selectAllView is looked up as a plain View, with no type check, because the fragment only
    // needs its visibility and click listener.
    target.selectAllView = Utils.findRequiredView(source, R.id.select_all, "field 'selectAllView'");
    target.waitingProgress = Utils.findRequiredViewAsType(source, R.id.waiting_progress, "field 'waitingProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ScanFoldersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.folderRecyclerView = null;
    target.okButton = null;
    target.selectAllImageView = null;
    target.selectAllTitle = null;
    target.selectAllView = null;
    target.waitingProgress = null;
  }
}
