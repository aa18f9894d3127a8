/*
 * Lists the songs of one MediaStore genre whose int id arrives in the "genre_id" argument.
 * loadGenreSongs() queries the genre's members URI through MediaQueryLoader and combines that
 * stream with MusicRepository's song list. Only members whose id is in the library are kept, and
 * results reach GenreSongsAdapter on the main thread with the scroll position restored. The load
 * and a play-state subscription that rebinds the rows both sit in disposables. onDestroyView()
 * clears them, so each new view starts them again through onCreateView().
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import io.reactivex.Observable;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.GenreSongsAdapter;
import power.musicplayer.audioplayer.mp3player.data.MediaQueryLoader;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class GenreSongsFragment extends Fragment implements MainPageListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays -1 when no argument bundle is present; it is passed to both the adapter and the
     * members URI.
     */
    int genreId = -1;
    GenreSongsAdapter adapter;

    /**
     * First visible row, saved just before a refresh and scrolled back to afterwards.
     */
    private int lastVisiblePosition;
    private AsyncTask loadTask = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static GenreSongsFragment newInstance(int genreId) {
        GenreSongsFragment fragment = new GenreSongsFragment();

        Bundle args = new Bundle();
        args.putInt("genre_id", genreId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genreId = getArguments().getInt("genre_id");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view_songs);

        setUpRecycler();


        ((BaseActivity) getActivity()).addMainPageListener(this);
        disposables.add(PlayerState.playStateSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Rebinds every row on each distinct play-state value, without reloading the
                    // songs.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }, e -> {
                    e.printStackTrace();
                }));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        // Detaches the adapter as the view goes away.
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeMainPageListener(this);
    }

    private void setUpRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new GenreSongsAdapter(getActivity(), new ArrayList<Song>(), genreId);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The load starts only after the adapter is attached to the RecyclerView.
        loadGenreSongs();
    }

    private void loadGenreSongs() {
        MediaQuery query = Song.getQuery();
        // getContentUri("external", genreId) points the song query at this genre's members on the
        // external volume, while the rest of Song.getQuery() is kept.
        query.uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        // Song::new builds each Song from a query row.
        Observable<List<Song>> genreSongs = MediaQueryLoader.load(getActivity(), Song::new, query);
        // Keep only the genre's songs that are also in the full song list.
        disposables.add(Observable.combineLatest(
                MusicRepository.getInstance().getSongs(),
                genreSongs,
                (librarySongs, members) -> {
                    // combineLatest calls this once both sources have emitted, and again whenever
                    // either emits, so a library change refilters the latest member list. Each
                    // member is matched by id against the whole library list: members with ids 3
                    // and 7 against library ids 1 and 3 keep only 3.
                    return Stream
                            .of(members)
                            .filter(it -> Stream
                                    .of(librarySongs)
                                    .anyMatch(song -> song.id == it.id))
                            .toList();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Results that arrive while isAdded() is false are dropped.
                    if (isAdded()) {
                        adapter.setSongs(data);
                        // The position is read before notifyDataSetChanged and restored with
                        // scrollToPosition after it, so the list returns to the row that was first
                        // visible.
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(lastVisiblePosition);
                    }
                }, e -> {
                    e.printStackTrace();
                }));
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onPlayStateChanged() {

    }
}
