/*
 * Lists the songs of one artist: MusicRepository's songs are filtered by artistId and shown in the
 * order the repository returns them. onCreateView attaches an empty ArtistSongsAdapter, starts the
 * load and subscribes to play-state changes. Results arrive on the main thread and reach the
 * adapter only while the fragment is added. onDestroyView clears the subscriptions, detaches the
 * adapter and unregisters from the activity's page listeners.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.ArtistSongsAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class ArtistDetailFragment extends Fragment implements MainPageListener {

    /**
     * Stays -1 when getArguments() returns null.
     */
    long artistId = -1;
    ArtistSongsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    public static ArtistDetailFragment newInstance(long artistId) {

        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);

        ArtistDetailFragment fragment = new ArtistDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when artist_id is absent from a non-null bundle.
        if (getArguments() != null) artistId = getArguments().getLong("artist_id");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artist_music, container, false);

        recyclerView = view.findViewById(R.id.recycler_view_songs);

        // setupRecycler runs before the play-state subscription below, so adapter exists when that
        // lambda rebinds rows.
        setupRecycler();

        ((BaseActivity) getActivity()).addMainPageListener(this);
        subscriptions.add(PlayerState.playStateSubject.
                distinctUntilChanged().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(state -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()), e -> {
                    e.printStackTrace();
                }));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the load and play-state subscriptions but keeps the container usable
        // for a later view.
        subscriptions.clear();
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeMainPageListener(this);
    }

    /**
     * The listener callbacks do nothing; updates come from the repository and PlayerState
     * subscriptions.
     */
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
    public void onServiceConnected() {

    }
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // Attached with an empty list before loadSongs, so the list is in place, and empty, while
        // the load runs.
        adapter = new ArtistSongsAdapter(getActivity(), new ArrayList<>(), artistId);
        recyclerView.setAdapter(adapter);
        loadSongs();

    }


    private void loadSongs() {
        // Keeps songs whose artistId equals this fragment's id; no sort is applied after the
        // filter.
        subscriptions.add(MusicRepository.getInstance().getSongs(
                song -> song.artistId == this.artistId
        ).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(songs -> {
                    if (isAdded()) {
                        adapter.setSongs(songs);
                        // The first visible row is captured before the refresh and restored
                        // afterwards, so the position holds across notifyDataSetChanged().
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(lastVisiblePosition);
                    }
                }, e -> {
                    e.printStackTrace();
                }));


    }

}
