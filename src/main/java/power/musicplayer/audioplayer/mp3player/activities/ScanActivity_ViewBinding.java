/*
 * Connects ScanActivity's annotated view fields to its layout. The constructor finds each view by
 * id in source, assigns it into the activity, and wires the scan button and the folder text to
 * onScanClicked and showFolders. unbind reverses this once, nulling the fields and removing both
 * listeners.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ezy.ui.view.RoundButton;

import power.musicplayer.audioplayer.mp3player.R;

public class ScanActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the bindings as already released.
   */
  private ScanActivity target;

  /**
   * Kept only so that unbind can remove the click listeners from these two views.
   */
  private View viewScanButton;
  private View viewFolderText;

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field when the id is missing from source
    // or the view has a different type.
    target.scanBackground = Utils.findRequiredViewAsType(source, R.id.scan_background, "field 'scanBackground'", ImageView.class);
    target.scanRadarView = Utils.findRequiredViewAsType(source, R.id.scan_radar, "field 'scanRadarView'", ImageView.class);
    target.scanComplete = Utils.findRequiredViewAsType(source, R.id.scan_complete_imageview, "field 'scanComplete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.scan_button, "field 'scanButton' and method 'onScanClicked'");
    target.scanButton = Utils.castView(view, R.id.scan_button, "field 'scanButton'", RoundButton.class);
    viewScanButton = view;
    // DebouncingOnClickListener ignores clicks that follow another in quick succession, then calls
    // onScanClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView, "field 'folderTextView' and method 'showFolders'");
    target.folderTextView = Utils.castView(view, R.id.textView, "field 'folderTextView'", TextView.class);
    viewFolderText = view;
    // Same debouncing for the folder text, which forwards to showFolders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFolders(v);
      }
    });
    target.ignoreShortSongCheckbox = Utils.findRequiredViewAsType(source, R.id.ignore_short_song_checkbox, "field 'ignoreShortSongCheckbox'", CheckBox.class);
    target.ignoreShortFileCheckbox = Utils.findRequiredViewAsType(source, R.id.ignore_short_file_checkbox, "field 'ignoreShortFileCheckbox'", CheckBox.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.scan_progress, "field 'progressTextView'", TextView.class);
    target.processingFileTextView = Utils.findRequiredViewAsType(source, R.id.scan_progress_textview, "field 'processingFileTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanBackground = null;
    target.scanRadarView = null;
    target.scanComplete = null;
    target.scanButton = null;
    target.folderTextView = null;
    target.ignoreShortSongCheckbox = null;
    target.ignoreShortFileCheckbox = null;
    target.progressTextView = null;
    target.processingFileTextView = null;

    // The listeners are removed as well as the fields nulled, so a later click cannot reach the
    // released activity.
    viewScanButton.setOnClickListener(null);
    viewScanButton = null;
    viewFolderText.setOnClickListener(null);
    viewFolderText = null;
  }
}
