/*
 * Binding for NowPlaying7Fragment's six extra views. The constructor lets the base binding fill
 * its own fields, then looks each view up by id in source and assigns it to the target, failing if
 * a view is missing or of the wrong type. unbind nulls these fields and then the base ones, and it
 * may run once only.
 */
package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import power.musicplayer.audioplayer.mp3player.R;

public class NowPlaying7Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
  private NowPlaying7Fragment target;

  public NowPlaying7Fragment_ViewBinding(NowPlaying7Fragment target, View source) {
    // The base binding fills its own fields before the subclass fields are bound.
    super(target, source);

    this.target = target;

    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'mBlurredArt'", ImageView.class);
    target.mPlayQueueButton = Utils.findRequiredViewAsType(source, R.id.play_queue, "field 'mPlayQueueButton'", ImageView.class);
    target.mEqualizerButton = Utils.findRequiredViewAsType(source, R.id.equalizer, "field 'mEqualizerButton'", ImageView.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'mAdLayout'", ViewGroup.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.ad_close, "field 'closeButton'", ImageView.class);
    target.mAlbumLayout = Utils.findRequiredViewAsType(source, R.id.album_art_wrap, "field 'mAlbumLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    NowPlaying7Fragment target = this.target;
    // A second unbind throws IllegalStateException, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlurredArt = null;
    target.mPlayQueueButton = null;
    target.mEqualizerButton = null;
    target.mAdLayout = null;
    target.closeButton = null;
    target.mAlbumLayout = null;

    // The base fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
