/*
 * Shows the user's playlists in a RecyclerView. When enabled, auto playlists are included, and
 * each row carries a song count and cover art. A header shows the total and has a button that
 * opens CreatePlaylistDialog. loadPlaylists fetches the playlists and, for each one, the size and
 * first song's album art on the io scheduler. Back on the main thread it diffs the result into the
 * adapter, updates the count, informs a host that implements PlaylistLoadListener, and hides the
 * progress bar. Reloads come from the host's restartLoader, from debounced local
 * "action_update_playlist_action" broadcasts, from the auto-playlist menu toggle, and from
 * activity results 111 or 120.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.cantrowitz.rxbroadcast.RxBroadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.PlaylistAdapter;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.dialogs.CreatePlaylistDialog;
import power.musicplayer.audioplayer.mp3player.diff.PlaylistDiffCallback;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;
import power.musicplayer.audioplayer.mp3player.favourites.LastAddedLoader;
import power.musicplayer.audioplayer.mp3player.favourites.PlayHistoryStore;
import power.musicplayer.audioplayer.mp3player.favourites.PlaylistSongLoader;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class PlaylistFragment extends BaseFragment implements MainPageListener
{

    private PlaylistAdapter      adapter;
    private LinearLayoutManager   layoutManager;
    private AsyncTask             loadTask        = null;
    /**
     * Holds the banner, broadcast and load subscriptions. clear() in onDestroyView disposes them
     * but leaves the container usable for the next view.
     */
    private CompositeDisposable disposables     = new CompositeDisposable();
    RecyclerView         recyclerView;

    private TextView countView;

    ProgressBar     progressBar;
    /**
     * Size of the most recently loaded list, also shown in countView.
     */
    int             count;
    private Preferences prefs;
    /**
     * Read from Preferences in onCreate and flipped by the menu item. It decides both which
     * playlists are fetched and how getPlaylistInfo looks up a playlist's songs.
     */
    private boolean showAutoPlaylists;

    public PlaylistFragment()
    {

    }

    /**
     * Any component can call this to make a live PlaylistFragment reload. The broadcast is local
     * to the app, and bursts of it are collapsed by the debounce in onViewCreated.
     */
    public static void sendUpdateBroadcast(Context context, long playlistId)
    {
        Intent i = new Intent("action_update_playlist_action");
        i.putExtra("playlist_id", playlistId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    @Override
    public void restartLoader()
    {
        loadPlaylists();
    }

    @Override
    public void onPlayStateChanged()
    {

    }

    @Override
    public void onMetaChanged()
    {

    }

    @Override
    public void onQueueChanged()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Preferences.getInstance(getActivity());
        showAutoPlaylists = prefs.isShowAutoPlaylist();
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // The hint is read back after super stores it, so the page is logged only when the
        // fragment becomes visible.
        if (getUserVisibleHint())
        {
            Analytics.logPage(getActivity(), "Playlist页面");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        com.afollestad.appthemeengine.util.TintHelper.setTint(progressBar, Config.accentColor(getActivity(), ThemeHelper.getThemeKey(getActivity())), false);
        // The adapter and countView must exist before a load result arrives, because the load
        // subscriber uses both.
        setupAdapter();
        initHeader(view);
        loadPlaylists();
        ((BaseActivity) getActivity()).addMainPageListener(this);

        // On a HOME_BANNER event with currentPage 1, only row 0 is redrawn; the item count
        // check skips the notify when the list is empty.
        disposables.add(PlayerState.bannerSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(bannerType -> {
                    if (bannerType == BannerType.HOME_BANNER) {
                        if (PlayerState.currentPage == 1 && adapter.getItemCount() > 0) {
                            adapter.notifyItemChanged(0);
                        }
                    }
                }, error->{
                    error.printStackTrace();
                }));

        return view;
    }

    private void initHeader(View view) {
        countView = view.findViewById(R.id.tv_count);
        TextView title = view.findViewById(R.id.tv_title);
        FragmentActivity activity=getActivity();
        String theme = ThemeHelper.getThemeKey(activity);
        int iconColor = Config.iconColor(activity, theme);
        int titleColor = Config.textColorPrimary(activity, theme);
        int countColor = Config.textColorSecondary(activity, theme);
        countView.setTextColor(countColor);
        title.setTextColor(titleColor);
        ImageView addPlaylist = view.findViewById(R.id.iv_add_play_list);
        addPlaylist.setColorFilter(iconColor);
        // Taps after the fragment is detached are ignored, because showCreateDialog needs the
        // activity's fragment manager.
        addPlaylist.setOnClickListener(v -> {
            if (isAdded()) {
                showCreateDialog();
            }
        });
    }

    public void showCreateDialog()
    {
        Analytics.logEvent(getActivity(), "Playlist创建", "点击创建入口", "");
        CreatePlaylistDialog.newInstance().show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
    }

    private void setupAdapter()
    {
        setupLayoutManager();
        // Starting with an empty list means the first diff reports every loaded playlist as an
        // insertion.
        adapter = new PlaylistAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager()
    {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "dark_theme" preference counts as false, so the light theme is applied.
        boolean darkTheme = mSharedPrefs.getBoolean("dark_theme", false);

        if (darkTheme)
        {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        }
        else
        {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_playlist_action");
        // LATEST keeps only the newest intent when the subscriber is behind, and debounce waits
        // until 1000 ms pass with no new broadcast. A burst of five updates in half a second
        // therefore causes one reload. observeOn moves the result back to the main thread, since
        // debounce emits on a timer thread.
        disposables.add(RxBroadcast.fromLocalBroadcast(getActivity(), filter)
                .toFlowable(BackpressureStrategy.LATEST)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    switch (intent.getAction()) {
                        case "action_update_playlist_action":
                            // The id defaults to -1 when the sender set none; every branch reloads
                            // the whole list.
                            long playlistId = intent.getLongExtra("playlist_id", -1);
                            if (playlistId < 0) {
                                loadPlaylists();
                            } else {
                                loadPlaylists();
                            }
                            break;
                    }
                }, e -> {
                    ErrorLogger.log("Playlist", "PlayerPresenter: Error sending broadcast", e);

                }));
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaching the adapter and clearing disposables stops pending load results from touching
        // this view's adapter and countView.
        recyclerView.setAdapter(null);
        disposables.clear();
        ((BaseActivity) getActivity()).removeMainPageListener(this);
        AppUtils.cancelTask(loadTask);
        loadTask = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    /** The menu item shows or hides the auto playlists: the setting flips and the list reloads. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_view_auto_playlists) {
            return super.onOptionsItemSelected(item);
        }
        showAutoPlaylists = !showAutoPlaylists;
        prefs.setShowAutoPlaylist(showAutoPlaylists);
        // The adapter reads the setting when made (the rows' navigation events).
        setupAdapter();
        loadPlaylists();
        // Makes the menu rebuild, so onPrepareOptionsMenu retitles the toggle to match the new
        // setting.
        getActivity().invalidateOptionsMenu();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_playlist, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The toggle names the action it will perform: "Hide" while auto playlists are shown,
        // "Show" otherwise.
        if (showAutoPlaylists)
            menu.findItem(R.id.action_view_auto_playlists).setTitle("Hide auto playlists");
        else menu.findItem(R.id.action_view_auto_playlists).setTitle("Show auto playlists");
    }

    public void loadPlaylists()
    {
        // When isAdded() is false nothing is loaded and the progress bar is left as it is.
        if (!isAdded()) return;

        // The playlist query runs on the io scheduler and includes auto playlists only when
        // showAutoPlaylists is set.
        disposables.add(Single.fromCallable(() -> FavouriteUtils.getPlaylists(getActivity(), showAutoPlaylists))
                .map(list -> {
                    for (Playlist playlist : list) {
                        // Still on the io thread, each playlist object gets its count and cover
                        // filled in before the list reaches the adapter.
                        Pair<Integer, String> result = getPlaylistInfo(playlist.id);
                        playlist.coverUri = result.second;
                        playlist.songCount = result.first;
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The diff compares the new list with the adapter's current one. setPlaylists
                    // must run before dispatch so the adapter reports the new size when the change
                    // callbacks arrive.
                    DiffUtil.DiffResult diff= DiffUtil.calculateDiff(new PlaylistDiffCallback(list, adapter.getPlaylists()));
                    adapter.setPlaylists(list);
                    diff.dispatchUpdatesTo(adapter);


                    count = list.size();
                    countView.setText(String.valueOf(count));

                    if (getActivity() instanceof PlaylistLoadListener) {
                        ((PlaylistLoadListener) getActivity()).onPlaylistsLoaded(list);
                    }
                    progressBar.setVisibility(View.GONE);
                }, e -> {
                    // On failure the error is only printed; the list, count and progress bar stay
                    // as they were.
                    e.printStackTrace();
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes 111 and 120, with RESULT_OK, trigger a reload; other results
        // are ignored.
        if ((requestCode == 111 || requestCode == 120) &&
                resultCode == Activity.RESULT_OK)
        {
            loadPlaylists();

        }
    }

    /**
     * Returns the song count and the first song's album art URI as a string. For example, a
     * playlist of 3 songs whose first song has album id 12 gives (3, art URI for album 12). A
     * playlist with no songs, or a null song list, gives (0, "nosongs").
     */
    private Pair<Integer, String> getPlaylistInfo(long id)
    {
        List ids;

        if (showAutoPlaylists) {
            // Auto playlist types are checked only when auto playlists are shown; ids matching
            // none of them fall to default and load as normal playlists.
            switch (AppUtils.PlaylistType.fromId(id)) {
                case LastAdded:
                    ids = LastAddedLoader.getSongIds(context);
                    break;
                case RecentlyPlayed:
                    ids = PlayHistoryStore.query(context, PlayHistoryStore.Type.RecentSongs);
                    break;
                case TopTracks:
                    ids = PlayHistoryStore.query(context, PlayHistoryStore.Type.TopTracks);
                    break;
                default:
                    ids = PlaylistSongLoader.getSongIds(context, id);
                    break;
            }
        }else ids = PlaylistSongLoader.getSongIds(context, id);

        List<Song> songs = MusicRepository.getInstance().getSongs(context, ids);
        if (songs != null && !songs.isEmpty()) {
            return Pair.create(songs.size(),
                    AppUtils.getAlbumArtUri(songs.get(0).albumId).toString());
        }
        // "nosongs" is stored as coverUri in place of an art URI.
        return (Pair.create(0, "nosongs"));

    }

    /**
     * Optional callback for the host activity, called on the main thread after every successful
     * load.
     */
    public interface PlaylistLoadListener {

        void onPlaylistsLoaded(List<Playlist> list);
    }

}
