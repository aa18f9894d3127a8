/*
 * Shows the playback queue in a RecyclerView with drag handles, under its own toolbar whose back
 * arrow removes the fragment. restartLoader cancels any running QueueLoadTask and starts a new
 * one, which reads the queue and diffs it against the adapter off the main thread; onPostExecute
 * applies the result. Reloads come from the host's onQueueChanged, from a queue-changed intent on
 * PlayerState.broadcastSubject, and from view creation when MusicController is connected. A drag
 * reorders the adapter at once and sends the same move to MusicController on a background
 * executor.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.favourites.QueueLoader;
import power.musicplayer.audioplayer.mp3player.diff.SongDiffCallback;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.adapters.PlayingQueueAdapter;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.widgets.DragReorderDecoration;

public class QueueFragment extends Fragment implements MainPageListener {

    private RecyclerView recyclerView;

    private PlayingQueueAdapter adapter;

    /**
     * The newest queue load. It is cancelled before a replacement starts and when the view is
     * destroyed.
     */
    private AsyncTask loadTask = null;

    /**
     * Holds the play-state and broadcast subscriptions plus pending queue moves; it is disposed in
     * onDestroyView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onQueueChanged() {
        restartLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);// show back button
        actionBar.setTitle(R.string.playing_queue);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, diff updates and the full-range refresh on each play-state change
        // redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new PlayingQueueAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);


        DragReorderDecoration dragDecoration = new DragReorderDecoration();
        dragDecoration.setHandleViewId(R.id.reorder);
        // The adapter is updated first so the row follows the finger. The song at from is taken
        // out and reinserted at to: moving from 2 to 0 places that song first and shifts old rows
        // 0 and 1 down by one. The player then gets the same indices.
        dragDecoration.setOnItemMovedListener((from, to) -> {
            Log.d("queue", "onItemMoved " + from + " to " + to);
            Song song = adapter.getSong(from);
            adapter.removeSong(from);
            adapter.addSong(to, song);
            adapter.notifyItemMoved(from, to);
            // The move runs off the main thread. Its disposable joins disposables, so it is
            // disposed together with the subscriptions.
            disposables.add(BackgroundExecutor.execute(() -> MusicController.moveQueueItem(from, to)));
        });
        recyclerView.addItemDecoration(dragDecoration);
        recyclerView.addOnItemTouchListener(dragDecoration);
        recyclerView.addOnScrollListener(dragDecoration.getScrollListener());

        // The queue is loaded here only when MusicController reports a connection; otherwise the
        // list stays empty until a reload is triggered.
        if (MusicController.isConnected()) {
            restartLoader();
        }

        ((BaseActivity) getActivity()).addMainPageListener(this);
        // distinctUntilChanged skips repeats of the same play state; each real change rebinds
        // every row.
        disposables.add(PlayerState.playStateSubject.distinctUntilChanged().observeOn(
                AndroidSchedulers.mainThread())
                .subscribe(playState -> {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }, error->{
                    error.printStackTrace();
                }));
        disposables.add(PlayerState.broadcastSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    // Of all intents on this subject, only the queue-changed action causes a
                    // reload.
                    if (intent.getAction().equals("power.musicplayer.audioplayer.mp3player.queuechanged")) {
                        restartLoader();
                    }
                }, error->{
                    ErrorLogger.log("Queue", "PlayerPresenter: Error sending broadcast", error);
                }));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // commit throws IllegalStateException if the activity has already saved its state;
                // that is caught and printed, and the item still counts as handled.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(this)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        // Other items return false so the activity or other fragments can handle them.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // These activity menu items are hidden while the queue is shown.
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean darkTheme = mSharedPrefs.getBoolean("dark_theme", false);

        if (darkTheme) {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Analytics.logPage(getActivity(), "播放队列界面");
    }

    @Override
    public void restartLoader() {
        // Cancelling first means the older task's onPostExecute does not run, since a cancelled
        // AsyncTask calls onCancelled instead. Only the newest queue is applied.
        AppUtils.cancelTask(loadTask);
        // The empty string parameter is not read by the task.
        loadTask = new QueueLoadTask().executeOnExecutor(AppUtils.EXECUTOR, "");
    }

    @Override
    public void onPlayStateChanged() {

    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the play-state and broadcast subscriptions and any queued moves tied to this view.
        disposables.dispose();
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeMainPageListener(this);
        AppUtils.cancelTask(loadTask);
        loadTask = null;
    }

    private class QueueLoadTask extends AsyncTask<String, Void, Pair<List<Song>, DiffUtil.DiffResult>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Pair<List<Song>, DiffUtil.DiffResult> doInBackground(String... params) {
            // A null result tells onPostExecute that there is nothing to apply.
            if (!isAdded()) {
                return null;
            }
            // The queue is read on the executor thread, together with the adapter's current songs
            // used for the diff.
            List<Song> songs = QueueLoader.getQueueSongs(getActivity());
            return Pair.create(songs, DiffUtil.calculateDiff(new SongDiffCallback(songs, adapter.getSongs())));
        }

        @Override
        protected void onPostExecute(Pair<List<Song>, DiffUtil.DiffResult> result) {
            if (isAdded() && result != null) {
                // The song list is replaced before dispatching, so the adapter reports the new
                // size when the change callbacks arrive.
                adapter.setSongs(result.first);
                result.second.dispatchUpdatesTo(adapter);
            }
            // The field is cleared only if it still refers to this task, so a newer task's handle
            // is kept.
            if (loadTask == this) loadTask = null;

        }
    }
}
