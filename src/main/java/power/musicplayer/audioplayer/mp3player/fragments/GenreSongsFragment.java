package power.musicplayer.audioplayer.mp3player.fragments;

import a.b.m;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.e;

import java.util.ArrayList;
import java.util.List;

import a.b.a.b.AndroidSchedulers;
import a.b.b.CompositeDisposable;
import a.b.i.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.ArtistDetailAdapter;
import power.musicplayer.audioplayer.mp3player.data.MediaQueryLoader;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.listeners.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class GenreSongsFragment extends Fragment implements MainPageListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays -1 when no argument bundle is found.
     */
    int genreId = -1;
    ArtistDetailAdapter adapter;

    private int lastVisiblePosition;
    private AsyncTask loadTask = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static GenreSongsFragment newInstance(int genreId) {
        GenreSongsFragment fragment = new GenreSongsFragment();

        Bundle args = new Bundle();
        args.putInt("genre_id", genreId);
        fragment.g(args);

        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
            genreId = h().getInt("genre_id");
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);

        setUpRecycler();


        ((BaseActivity) k()).addMainPageListener(this);
        // Any play-state emission rebinds all rows.
        disposables.a(PlayerState.playStateSubject
                .f()
                .a(AndroidSchedulers.a())
                .a(s -> {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }, e -> {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }));
        return rootView;
    }

    @Override
    public void f() {
        super.f();
        // Disposing also ends a genre load still in flight, so no data is applied after the
        // adapter is detached.
        disposables.c();
        recyclerView.setAdapter(null);
        ((BaseActivity) k()).removeMainPageListener(this);
    }

    private void setUpRecycler() {
        layoutManager = new LinearLayoutManager(k());

        // The adapter starts empty and also receives genreId. loadGenreSongs fills it.
        adapter = new ArtistDetailAdapter(k(), new ArrayList<Song>(), genreId);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadGenreSongs();
    }

    private void loadGenreSongs() {
        MediaQuery query = Song.getQuery();
        // Members of genre genreId on the "external" volume.
        query.uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        m<List<Song>> genreSongs = MediaQueryLoader.load(k(), Song::new, query);
        // Keep only the genre's songs that are also in the full song list.
        disposables.a(m.a(
                MusicRepository.getInstance().getSongs(),
                genreSongs,
                (total, sub) -> {
                    // Each genre song is kept only if the full list has an entry with the same id,
                    // and order follows the genre query. Each song is found by a linear search, so
                    // cost grows with genre size times library size.
                    return e
                            .a(sub)
                            .a((com.a.a.a.e<Song>) it -> e
                                    .a(total)
                                    .c(tot -> tot.id == it.id))
                            .b();
                })
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(data -> {
                    // Results that arrive while p() is false are dropped.
                    if (p()) {
                        adapter.setSongs(data);
                        // The first visible position is read before notifyDataSetChanged and
                        // scrolled back to afterwards, so the list does not jump to the top on
                        // reload.
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(lastVisiblePosition);
                    }
                }, e -> {
                    com.google2.a.a.a.a.a.a_2.a(e);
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
