/*
 * Lists the songs SongLoader finds for the folder whose id arrives in the "directory_id" argument.
 * Each load runs as a SongLoadTask on AppUtils.EXECUTOR. It builds the new list and a DiffUtil
 * result against the adapter's current songs off the main thread, then applies both in
 * onPostExecute. A load starts when the view is built and again on restartLoader(), and each start
 * cancels the task before it. Play-state changes rebind every row, and onDestroyView() ends the
 * subscription, the listener registration and the stored task.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.SongAdapter;
import power.musicplayer.audioplayer.mp3player.diff.SongDiffCallback;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class FolderSongsFragment extends Fragment implements MainPageListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays -1 when the onCreate step finds no argument bundle.
     */
    long directoryId = -1;
    SongAdapter adapter;
    /**
     * The most recently started load, or null; it is cancelled before a new one starts and when
     * the view is destroyed.
     */
    private AsyncTask loadTask = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static FolderSongsFragment newInstance(long directoryId) {
        FolderSongsFragment fragment = new FolderSongsFragment();

        Bundle args = new Bundle();
        args.putLong("directory_id", directoryId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            directoryId = getArguments().getLong("directory_id");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view_songs);

        setUpAdapter();

        ((BaseActivity) getActivity()).addMainPageListener(this);
        // Any play-state emission rebinds every row. The subscription is kept in disposables so
        // onDestroyView() can end it.
        disposables.add(PlayerState.playStateSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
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
        // Detaches the adapter from the RecyclerView as the view goes away.
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeMainPageListener(this);
        AppUtils.cancelTask(loadTask);
        loadTask = null;
    }

    private void setUpAdapter() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty, so the first task's diff against this empty list becomes insertions for
        // the loaded songs.
        adapter = new SongAdapter(getActivity(), new ArrayList<Song>(), false, false, false);
        recyclerView.setAdapter(adapter);

        AppUtils.cancelTask(loadTask);
        loadTask = new SongLoadTask().executeOnExecutor(AppUtils.EXECUTOR);
    }


    @Override
    public void restartLoader() {

        AppUtils.cancelTask(loadTask);
        // Reloads while keeping the adapter, so the diff carries only what changed since the
        // adapter's current list.
        loadTask = new SongLoadTask().executeOnExecutor(AppUtils.EXECUTOR);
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

    class SongLoadTask extends AsyncTask<Void, Void, Pair<List<Song>, DiffUtil.DiffResult>> {

        @Override
        protected Pair<List<Song>, DiffUtil.DiffResult> doInBackground(Void... params) {
            // Returning null makes onPostExecute leave the adapter untouched.
            if (!isAdded()) return null;
            ArrayList<Song> songs = SongLoader.getSongsForFolder(getActivity(), directoryId);
            // SongDiffCallback compares the new list with adapter.getSongs() as it stands when the
            // background step runs.
            return Pair.create(songs, DiffUtil.calculateDiff(new SongDiffCallback(songs, adapter.getSongs())));
        }

        @Override
        protected void onPostExecute(Pair<List<Song>, DiffUtil.DiffResult> result) {
            if (isAdded() && result != null) {
                // The new list is set before dispatchUpdatesTo, so the adapter already holds the
                // data the notifications describe.
                adapter.setSongs(result.first);
                result.second.dispatchUpdatesTo(adapter);
            }
            // A newer task may already have replaced loadTask; only the task still stored there
            // clears the field.
            if (loadTask == this) {
                loadTask = null;
            }
        }
    }

}
