package power.musicplayer.audioplayer.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.ArtistSongsAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.listeners.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

/**
 * Songs of one artist, filtered from MusicRepository by artistId and shown in the order the
 * repository returns them. Every row is redrawn on any play-state emission.
 */
public class ArtistDetailFragment extends Fragment implements MainPageListener {

    /**
     * Stays -1 when h() returns null.
     */
    long artistId = -1;
    ArtistSongsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    private a.b.b.a_2 subscriptions = new a.b.b.a_2();

    public static ArtistDetailFragment newInstance(long artistId) {

        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);

        ArtistDetailFragment fragment = new ArtistDetailFragment();
        fragment.g(args);
        return fragment;
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) artistId = h().getLong("artist_id");

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artist_music, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_songs);

        // Must run before the play-state subscription below, because that subscriber dereferences
        // adapter.
        setupRecycler();

        ((BaseActivity) k()).addMainPageListener(this);
        subscriptions.a(PlayerState.playStateSubject.
                f().
                a(a.b.a.b.a_2.a()).
                a(state -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()), e -> {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }));
        return view;
    }

    @Override
    public void f() {
        super.f();
        subscriptions.c();
        recyclerView.setAdapter(null);
        ((BaseActivity) k()).removeMainPageListener(this);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onServiceReady() {

    }
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(k());
        recyclerView.setLayoutManager(layoutManager);


        // Attached while empty so the list exists at once; loadSongs fills it.
        adapter = new ArtistSongsAdapter(k(), new ArrayList<>(), artistId);
        recyclerView.setAdapter(adapter);
        loadSongs();

    }


    private void loadSongs() {
        subscriptions.a(MusicRepository.getInstance().getSongs(
                song -> song.artistId == this.artistId
        ).b(a.b.i.a_2.b()).
                a(a.b.a.b.a_2.a()).
                a(songs -> {
                    if (p()) {
                        adapter.setSongs(songs);
                        // The first visible row is captured before the refresh and restored after
                        // it, so the scroll position survives a reload.
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(lastVisiblePosition);
                    }
                }, e -> {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }));


    }

}
