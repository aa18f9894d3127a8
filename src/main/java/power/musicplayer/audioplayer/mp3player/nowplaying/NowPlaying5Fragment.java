/*
 * Now-playing screen variant built on fragment_playing5 whose shuffle control is a floating action
 * button tinted with the accent color. A click switches MusicController to SHUFFLE_ALL, reshuffles
 * the queue and reads the queue position off the main thread, then scrolls recyclerView to that
 * position on the main thread. The click work is added to the base fragment's disposables, so it
 * is disposed together with the rest of them.
 */
package power.musicplayer.audioplayer.mp3player.nowplaying;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;

public class NowPlaying5Fragment extends BaseNowplayingFragment {


    @Override
    int getLayoutId() {
        return R.layout.fragment_playing5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initViews();

        setupAlbumArt(view.findViewById(R.id.album_art));

        return view;
    }

    @Override
    public void setupShuffle() {
        // Skips setup while the fragment is not attached or the layout has no shuffle view.
        if (isAdded() && shuffle != null) {
            shuffle.setImageResource(R.drawable.ic_order_shuffle_all);
            ((FloatingActionButton)shuffle).setBackgroundTintList(ColorStateList.valueOf(accentColor));
            // Schedulers.single runs every click's task one after another on a single background
            // thread, so the shuffle calls of rapid clicks never overlap.
            shuffle.setOnClickListener(view -> disposables.add(Single
                    .fromCallable(() -> {
                        MusicController.setShuffleMode(MusicController.ShuffleMode.SHUFFLE_ALL);
                        MusicController.shuffleQueue();

                        // The position is read after shuffleQueue, so the scroll target reflects
                        // the reshuffled queue.
                        return MusicController.getQueuePosition();
                    })
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(position -> recyclerView.scrollToPosition(position),
                            e -> e.printStackTrace())));
        }
    }
}
