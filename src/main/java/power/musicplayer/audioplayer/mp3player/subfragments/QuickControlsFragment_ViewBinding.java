/*
 * Binds the fragment's view fields to views in its inflated layout by id, and clears them again.
 * The constructor looks up each view with Utils.findRequiredView or findRequiredViewAsType, which
 * throw when a view is missing or has another type, naming the field in the message. unbind nulls
 * the same fields and can succeed only once per binding.
 */
package power.musicplayer.audioplayer.mp3player.subfragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.steamcrafted.materialiconlib.MaterialIconView;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.widgets.PlayPauseButton;

/**
 * ButterKnife.bind in the fragment's onCreateView returns an instance of this class, which the
 * fragment keeps as its unbinder.
 */
public class QuickControlsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses its null state to detect a second call.
     */
    private QuickControlsFragment target;

    public QuickControlsFragment_ViewBinding(QuickControlsFragment target, View source) {
        this.target = target;

        target.topContainer = Utils.findRequiredView(source, R.id.topContainer, "field 'topContainer'");
        target.quickControlFrame = Utils.findRequiredView(source, R.id.quick_controls_frame, "field 'quickControlFrame'");
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'mSeekBar'", SeekBar.class);
        target.mPlayPauseExpanded = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'mPlayPauseExpanded'", PlayPauseButton.class);
        target.mPlayPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'mPlayPause'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mTitleExpanded = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'mTitleExpanded'", TextView.class);
        target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
        target.mArtistExpanded = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'mArtistExpanded'", TextView.class);
        target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art_nowplayingcard, "field 'mAlbumArt'", ImageView.class);
        target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.blurredAlbumart, "field 'mBlurredArt'", ImageView.class);
        target.mPlayQueue = Utils.findRequiredViewAsType(source, R.id.iv_open_play_queue, "field 'mPlayQueue'", ImageView.class);
        target.playPauseWrapperExpanded = Utils.findRequiredView(source, R.id.playpausewrapper, "field 'playPauseWrapperExpanded'");
        target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
        target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
    }

    @Override
    public void unbind() {
        QuickControlsFragment target = this.target;
        // A second unbind throws instead of quietly doing nothing, because the first call already
        // set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this every view field is null, so code that touches views, such as unbindListeners
        // in onDestroyView(), must run first.
        target.topContainer = null;
        target.quickControlFrame = null;
        target.mProgress = null;
        target.mSeekBar = null;
        target.mPlayPauseExpanded = null;
        target.mPlayPause = null;
        target.mTitle = null;
        target.mTitleExpanded = null;
        target.mArtist = null;
        target.mArtistExpanded = null;
        target.mAlbumArt = null;
        target.mBlurredArt = null;
        target.mPlayQueue = null;
        target.playPauseWrapperExpanded = null;
        target.previous = null;
        target.next = null;
    }
}
