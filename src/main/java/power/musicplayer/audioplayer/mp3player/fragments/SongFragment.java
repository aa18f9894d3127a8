/*
 * Shows all songs in a vertical list that follows the repository's song stream. Each emitted list
 * updates the index-scroller sections, is diffed against the adapter's current songs and is
 * applied on the main thread. The view also reacts to three kinds of signal: a local
 * on_stop_action broadcast tells the adapter playback stopped, each distinct play-state change
 * refreshes every row, and a home-banner event refreshes row 0. onCreateView starts the load, the
 * receiver and the subscriptions, and onDestroyView undoes them.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.Config;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.adapters.SongAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.diff.SongDiffCallback;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.WrapLinearLayoutManager;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.IndexScrollerHelper;

public class SongFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SongAdapter adapter = null;
    private LinearLayoutManager layoutManager;
    private Preferences appPrefs;
    private ProgressBar progressBar;
    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroyView, so
     * it only hears in-app broadcasts.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits on_stop_action. The
            // adapter check skips the call when no adapter has been created.
            if ("on_stop_action".equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.onPlaybackStopped();
                }
            }
        }
    };

    private AsyncTask loadTask = null;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept apart from disposables so loadSongs() can dispose just the previous load before
     * starting another.
     */
    private Disposable loadDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPrefs = Preferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        com.afollestad.appthemeengine.util.TintHelper.setTint(progressBar, Config.accentColor(getActivity(), ThemeHelper.getThemeKey(getActivity())), false);
        layoutManager = new WrapLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty with the banner row enabled. updateSortMode() must run after it
        // is created because it sets the adapter's sections flag.
        adapter = new SongAdapter(getActivity(), new ArrayList(), false,false);
        adapter.setShowBanner(true);
        updateSortMode();
        recyclerView.setAdapter(adapter);
        // With no item animator, the full-range refreshes below redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);

        // The adapter must exist before loading, because the diff compares each new list with
        // adapter.getSongs().
        loadSongs();
        IntentFilter iFilter = new IntentFilter("on_stop_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stopReceiver, iFilter);

        // distinctUntilChanged drops a play-state pair equal to the previous one, so only real
        // changes redraw the list.
        disposables.add(PlayerState.playStateSubject.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(pair -> {
            Log.d("SongFragment",pair.first + " " + pair.second);
            // Every row is rebound, from 0 to the current item count, since any row may show the
            // playing state.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }, throwable -> {
            throwable.printStackTrace();
        }));

        disposables.add(PlayerState.bannerSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(bannerType -> {
            // Row 0 is refreshed only for the home banner while currentPage is 0.
            if(bannerType == BannerType.HOME_BANNER && PlayerState.currentPage == 0) {
                adapter.notifyItemChanged(0);
            }
        }, throwable -> {
            throwable.printStackTrace();
        }));

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        // Expects loadSongs() to have run in onCreateView, because loadDisposable is dereferenced
        // here without a null check.
        loadDisposable.dispose();
        recyclerView.setAdapter(null);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
        // 取消加载歌曲的任务
        AppUtils.cancelTask(loadTask);
        loadTask = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            Analytics.logPage(getActivity(), "Songs页面");
        }
    }

    private void updateSortMode() {
        // Section headers appear only when songs are sorted by title_key. Any other sort order
        // turns them off.
        if (appPrefs.getSongSortOrder().equals("title_key")) {
            adapter.setSectionsEnabled(true);
        } else {
            adapter.setSectionsEnabled(false);
        }
    }

    private void loadSongs() {
        // 取消上一次的加载任务
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            // Disposing the old load keeps two song streams from updating the adapter at once.
            loadDisposable.dispose();
        }

        // The diff is computed against the adapter's current songs and applied in one step on the
        // main thread, so that a list loaded while another waits is diffed against the shown one.
        loadDisposable = MusicRepository.getInstance().getSongs().observeOn(AndroidSchedulers.mainThread()).flatMapSingle(songList -> {
            IndexScrollerHelper.updateSections(songList);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SongDiffCallback(songList, adapter.getSongs()));
            return Single.fromCallable(() -> Pair.create(songList, diffResult));
        }).subscribeOn(Schedulers.single()).subscribe(pair -> {
            // Results that arrive when isAdded() is false are dropped, and progressBar stays as it was.
            if (isAdded()) {
                // The adapter takes the new list before the diff is dispatched, so its counts
                // match the diff's new side.
                adapter.setSongs(pair.first);
                pair.second.dispatchUpdatesTo(adapter);
                progressBar.setVisibility(View.GONE);
            }
        }, throwable -> {
            throwable.printStackTrace();
        });
    }
}
