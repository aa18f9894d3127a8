/*
 * Shows one playlist, stored or automatic, on a collapsing-toolbar page. The arguments from
 * newInstance pick the id, title and shared-element name. onCreateView builds a SongAdapter and
 * calls reload, which loads the songs on an io thread and, on the main thread, hands them to the
 * adapter and loads the first song's album art. BaseActivity events through MainPageListener, a
 * successful add result and PlaylistRefresher all lead to reload, which does nothing once
 * onDestroyView has nulled the adapter. A drag in a stored playlist updates the adapter at once
 * and moves the MediaStore member in the background.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.SongAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.favourites.LastAddedLoader;
import power.musicplayer.audioplayer.mp3player.favourites.PlaylistSongLoader;
import power.musicplayer.audioplayer.mp3player.favourites.PlayHistoryStore;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.StatusBarUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.DragReorderDecoration;

/**
 * A playlist's songs under its title and the cover of its first song. A stored playlist can be
 * reordered by the rows' handles, added to (SetNewPlaylistActivity, request 120) and removed from;
 * the auto playlists (last added, recently played, top tracks) are only shown. It reloads when the
 * library or the playlists change and on PlaylistRefresher.refresh.
 */
public class PlaylistDetailFragment extends ThemedToolbarFragment implements MainPageListener {

    /**
     * Read in onCreate; loadSongs, the drag handler and the adapter all depend on it.
     */
    private long playlistId;
    private Toolbar toolbar;
    private ImageView art;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    /**
     * Holds the load and move work; it is cleared, not disposed, with the view, so a later view
     * can add to it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * event is the navigation event that opened the page ("navigate_playlist_lastadded",
     * "navigate_playlist_recent", "navigate_playlist_toptracks" or "navigate_playlist"), title the
     * playlist's name. The songs follow from the id.
     */
    public static Fragment newInstance(String event, long playlistId, String title, boolean animate,
                                       String transitionName, int itemPos) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString("event", event);
        args.putLong("playlist_id", playlistId);
        args.putString("title", title);
        args.putBoolean("transition", animate);
        // The transition name is stored only when animating; onCreateView reads it under the same
        // flag.
        if (animate) {
            args.putString("transition_name", transitionName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistId = getArguments().getLong("playlist_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        art = view.findViewById(R.id.artist_art);
        toolbar = view.findViewById(R.id.toolbar);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        recyclerView = view.findViewById(R.id.recyclerview);
        // setTransitionName exists from Lollipop on, so older devices skip the shared-element
        // name.
        if (getArguments().getBoolean("transition") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            art.setTransitionName(getArguments().getString("transition_name"));
        }

        String title = getArguments().getString("title");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle(title);

        // Adding, removing and reordering (header button, row menu, handles) only for stored ones.
        boolean stored = AppUtils.PlaylistType.fromId(playlistId) == AppUtils.PlaylistType.NativeList;
        adapter = new SongAdapter(getActivity(), new ArrayList<>(), true, false, true, stored);
        adapter.setPlaylistId(playlistId);
        adapter.setPlaylistName(title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        if (stored) {
            setUpReorder();
        }

        ((BaseActivity) getActivity()).addMainPageListener(this);
        reload();
        return view;
    }

    /** Rows dragged by their handles move in the playlist too; positions count the header row. */
    private void setUpReorder() {
        DragReorderDecoration drag = new DragReorderDecoration();
        drag.setHandleViewId(R.id.reorder);
        drag.setOnItemMovedListener((from, to) -> {
            // Adapter positions are turned into song indices; a negative result for either end
            // cancels the whole move.
            int fromIndex = adapter.toSongIndex(from);
            int toIndex = adapter.toSongIndex(to);
            if (fromIndex < 0 || toIndex < 0) {
                return;
            }
            Song song = adapter.getSong(fromIndex);
            // Remove, then insert at the target: moving index 2 to 5 takes the song out, shifts
            // 3–5 up by one and puts it at 5.
            adapter.removeSong(fromIndex);
            adapter.addSong(toIndex, song);
            // The raw adapter positions are used here, since RecyclerView counts the header row.
            adapter.notifyItemMoved(from, to);
            // The application context and resolver are taken now, on the main thread, so the
            // background task needs nothing from the fragment.
            Context context = getActivity().getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            disposables.add(BackgroundExecutor.execute(() -> {
                // MediaStore moves the member by its song index, the same indices used for the
                // adapter; the broadcast then tells other screens of the new order.
                MediaStore.Audio.Playlists.Members.moveItem(resolver, playlistId, fromIndex, toIndex);
                PlaylistFragment.sendUpdateBroadcast(context, playlistId);
            }));
        });
        recyclerView.addItemDecoration(drag);
        recyclerView.addOnItemTouchListener(drag);
        recyclerView.addOnScrollListener(drag.getScrollListener());
    }

    /** Loads the songs again, with the cover of the first one; nothing while there is no view. */
    public void reload() {
        // adapter is null before onCreateView and after onDestroyView, e.g. when PlaylistRefresher
        // reaches a page that has no view.
        if (adapter == null) {
            return;
        }
        Context context = getActivity().getApplicationContext();
        // The songs are loaded on an io thread and applied on the main thread. Clearing
        // disposables drops a load that is still running.
        disposables.add(Single.fromCallable(() -> loadSongs(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    adapter.setSongs(songs);
                    adapter.notifyDataSetChanged();
                    // The first song's album gives the cover; with no songs, -1 is passed as the
                    // album id.
                    loadArt(songs.isEmpty() ? -1 : songs.get(0).albumId);
                }, e -> e.printStackTrace()));
    }

    private List<Song> loadSongs(Context context) {
        List<Song> songs;
        // The PlaylistType of the id picks the source: recently added songs, the recent or top
        // play history by song ids, or the stored playlist's members.
        switch (AppUtils.PlaylistType.fromId(playlistId)) {
            case LastAdded:
                songs = LastAddedLoader.loadLastAdded(context);
                break;
            case RecentlyPlayed:
                songs = SongLoader.loadSongs(PlayHistoryStore.query(context, PlayHistoryStore.Type.RecentSongs));
                break;
            case TopTracks:
                songs = SongLoader.loadSongs(PlayHistoryStore.query(context, PlayHistoryStore.Type.TopTracks));
                break;
            default:
                songs = PlaylistSongLoader.loadPlaylistSongs(context, playlistId);
                break;
        }
        return MusicRepository.getInstance().getSongs(context, songs);
    }

    private void loadArt(long albumId) {
        // The same default art is used as both the placeholder and the error image.
        Drawable placeholder = ContextCompat.getDrawable(getActivity(), AppUtils.getDefaultArtRes(getActivity(), true));
        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this)
                .load(AppUtils.getAlbumArtUri(albumId))
                .asBitmap()
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        art.setImageBitmap(resource);
                        applyPaletteColor(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the header shows the error drawable, which is the placeholder
                        // set above.
                        art.setImageDrawable(errorDrawable);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged under the navigation event name kept in the arguments.
        Analytics.logPage(getActivity(), getArguments().getString("event"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar stays clear so the cover shows through. The scrim and the status bar are
        // only recolored when toolbarColor is not -1.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        if (toolbarColor != -1) {
            collapsingToolbar.setContentScrimColor(toolbarColor);
            StatusBarUtils.applyStatusBarColors(getActivity(), ThemeHelper.getThemeKey(getActivity()), toolbarColor);
        }
    }

    /** The songs picked in SetNewPlaylistActivity (the host activity hands its results on). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of request 120 reloads; a cancelled pick leaves the list as it
        // is.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing first keeps a pending load from reaching the adapter. The adapter is nulled
        // next, so any later reload call returns at once.
        disposables.clear();
        recyclerView.setAdapter(null);
        adapter = null;
        ((BaseActivity) getActivity()).removeMainPageListener(this);
    }

    @Override
    public void restartLoader() {
        reload();
    }

    @Override
    public void onPlaylistChanged() {
        reload();
    }

    /** The current song is drawn apart, so its rows are redrawn. */
    @Override
    public void onMetaChanged() {
        // Redraws every row the adapter counts without loading the songs again.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void onPlayStateChanged() {
        // A play-state change redraws the rows in the same way.
        onMetaChanged();
    }
}
