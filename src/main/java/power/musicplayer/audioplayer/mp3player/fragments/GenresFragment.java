/*
 * Builds the genre list shown in a RecyclerView by combining the repository's genre and song
 * streams, and applies each new list to the adapter through a DiffUtil result. onCreateView
 * inflates the views, sets the layout manager, starts the load and subscribes to banner modes. All
 * of these subscriptions share one CompositeDisposable that onDestroyView clears. For each genre,
 * the album id and song count come from the genre's songs that are still in the library. The list
 * is sorted for the index scroller before it is diffed against the adapter's current rows.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.adapters.GenreAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.diff.GenreDiffCallback;
import power.musicplayer.audioplayer.mp3player.favourites.GenreLoader;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.WrapLinearLayoutManager;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.IndexScrollerHelper;

/**
 * Shows the genres, but only genres that still have at least one song in the repository
 * song list. It also refreshes the first row when a HOME_BANNER mode arrives while the genres tab
 * is the current page.
 */
public class GenresFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Starts with an empty list in onCreateView. loadGenres replaces its genres with each new list
     * and then dispatches the matching diff.
     */
    private GenreAdapter adapter;
    /**
     * Both the mode subscription and the genre load are added here, so the single
     * subscriptions.clear() call in onDestroyView() reaches both.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    private Preferences prefs;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        prefs = Preferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Tints the progress bar with the accent colour of the current theme key. The bar stays
        // visible until the first genre list is applied.
        com.afollestad.appthemeengine.util.TintHelper.setTint(progressBar, Config
                .accentColor(getActivity(), ThemeHelper.getThemeKey(getActivity())), false);

        // An empty starting list means the first load has no old rows to compare against.
        adapter = new GenreAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // init() must run first so the list has a layout manager before any rows arrive. The genre
        // result itself is delivered asynchronously.
        init();
        loadGenres();

        subscriptions.add(PlayerState.bannerSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bannerType -> {
                           // 5 is the page index of the genres tab
                           if (bannerType == BannerType.HOME_BANNER &&
                                   PlayerState.currentPage == 5) {
                               // Rebinds only row 0 and leaves the rest of the list untouched.
                               adapter.notifyItemChanged(0);
                           }
                       }, throwable -> {
                           // An error ends this subscription, so later banner modes are no longer
                           // handled for this view.
                           throwable.printStackTrace();
                       }
                ));

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every call that leaves the hint true, so each time the tab is reported visible
        // another page view is logged.
        if (getUserVisibleHint()) {
            Analytics.logPage(getActivity(), "Genres页面");
        }
    }

    @Override
    public void onDestroyView() {
        // clear() disposes both subscriptions and leaves the set usable, so a later onCreateView
        // can add new ones.
        subscriptions.clear();
        super.onDestroyView();
    }

    private void init() {
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadGenres() {
        // Captured once and reused by the combine function on every later emission.
        Context context = getActivity();
        // combineLatest emits once both sources have emitted, and again whenever either emits.
        // Each emission rebuilds the whole filtered list from scratch.
        subscriptions.add(
                Observable.combineLatest(
                        MusicRepository.getInstance().getGenres(),

                        MusicRepository.getInstance().getSongs(),

                        (genres, librarySongs) -> {
                            List<Genre> list = new ArrayList<>();
                            // Each song of each genre is checked against the full library list by
                            // id. For example, a genre with 3 songs where one id is missing from
                            // the library keeps 2 songs.
                            for (Genre genre : genres) {
                                // keep only the songs of this genre that are still in the song list
                                List<Song> songs = com.annimon.stream.Stream.of(
                                        GenreLoader.getSongsForGenre(context, genre.id))
                                        .filter(song -> {
                                            return com.annimon.stream.Stream.of(librarySongs)
                                                    .anyMatch(librarySong -> librarySong
                                                            .id == song.id);
                                        })
                                        .toList();
                                // Genres left with no library songs are dropped from the result.
                                if (songs.size() > 0) {
                                    // The first kept song supplies the album id, narrowed to int.
                                    // The song count is the number of kept songs, so in the
                                    // example above it is 2.
                                    genre.albumId = (int) songs
                                            .get(0).albumId;
                                    genre.songCount = songs.size();
                                    list.add(genre);
                                }
                            }
                            return list;
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle(list -> {
                    // Sorts in place before the diff, so the diff and the adapter both see the
                    // sorted order.
                    IndexScrollerHelper.sortForIndex(list);

                    // Because observeOn comes first, the diff against the adapter's current genres
                    // is computed on the main thread.
                    final android.support.v7.util.DiffUtil.DiffResult diffResult = android.support.v7.util.DiffUtil.calculateDiff(
                            new GenreDiffCallback(list, adapter.getGenres()));
                    // Pairs the new list with its diff so the subscriber can apply both together.
                    return Single.fromCallable(() -> Pair.create(list, diffResult));
                })
                .subscribeOn(Schedulers.single())
                .subscribe(result -> {
                           // When isAdded() is false the result is dropped: the adapter keeps its old
                           // rows and the progress bar stays visible.
                           if (isAdded()) {
                               // setGenres runs before dispatchUpdatesTo, so the adapter already
                               // holds the new data when the change notifications arrive.
                               adapter.setGenres(result.first);
                               result.second.dispatchUpdatesTo(adapter);
                               progressBar.setVisibility(View.GONE);
                           }
                       }, throwable -> {
                           // An error terminates the combined stream, so later genre or library
                           // changes are not shown.
                           throwable.printStackTrace();
                       }
                ));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the options menu turned off, the framework does not ask this fragment to build the
        // menu in onCreateOptionsMenu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_sort_by, menu);
        inflater.inflate(R.menu.menu_show_as, menu);
    }
}
