/*
 * Lets the user pick songs from the whole library and adds the chosen ones to an existing
 * playlist. start sends the playlist id, name and the ids already in it; onCreate reads them and
 * sorts those ids for binary search. SongLoadTask loads every song off the UI thread, leaves out
 * the ones already in the playlist and attaches a selection adapter when it finishes. The adapter
 * reports the selection count back to update the title, and the confirm action adds the selected
 * ids and returns the result to the caller.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.appthemeengine.customizers.ATEMenuItemTintCustomizer;
import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.adapters.SongSelectionAdapter;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.models.SongSelection;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/****
 * 建立一个新的播放列表
 */
public class SetNewPlaylistActivity extends BaseActivity
        implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer, ATEMenuItemTintCustomizer, SongSelectionAdapter.OnSelectionChangedListener {

    Toolbar toolbar;
    ActionBar actionBar;
    RecyclerView recyclerView;

    SongSelectionAdapter adapter;
    /**
     * Starts at zero, so the title shows no tracks selected until the adapter reports a change.
     */
    int selectedCount = 0;
    /**
     * Replaced in onCreate by the intent extra, which falls back to -1 when absent; a negative id
     * makes confirm add nothing.
     */
    long playlistId = 0;
    String playlistName = null;
    // 标记是否来源于PlaylistDetailActivity
    boolean fromPlaylistDetail = false;
    /**
     * contained必须保证是升序
     */
    ArrayList<Long> containedSongIds = new ArrayList<>();
    /**
     * Stays empty until SongLoadTask finishes, so confirming before the songs appear adds nothing
     * and reports a count of zero.
     */
    ArrayList<SongSelection> songSelections = new ArrayList<>();
    /**
     * Cleared by the task itself when it finishes, and cancelled in onDestroy if it is still
     * running.
     */
    private AsyncTask loadTask = null;

    /**
     * 一个静态方法做intent的启动方法
     */
    public static void start (Activity context,
                              long playlistId,
                              String playlistName,
                              long[] containedIds){
        Intent intent = new Intent(context, SetNewPlaylistActivity.class);
        intent.putExtra("playlist_id", playlistId);
        intent.putExtra("playlist_name", playlistName);
        intent.putExtra("playlist_contain_list", containedIds);
        // Passing null for containedIds marks the launch as not coming from the playlist detail
        // screen; the flag is echoed back in the result.
        intent.putExtra("from_playlist_detail", containedIds != null);
        // The caller receives the result in onActivityResult under request code 120.
        context.startActivityForResult(intent, 120);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_playlist);

        if(ConfigUtils.needsConfig(this)) {
            applyConfig(this);
        }

        // Defaults to -1 so a launch without an id leaves confirm from touching any playlist.
        playlistId = getIntent().getLongExtra("playlist_id", -1);
        playlistName = getIntent().getStringExtra("playlist_name");
        long[] containedIDArray = getIntent().getLongArrayExtra("playlist_contain_list");
        fromPlaylistDetail = getIntent().getBooleanExtra("from_playlist_detail", false);
        if (containedIDArray!=null && containedIDArray.length >0){
            for (long id : containedIDArray){
                containedSongIds.add(id);
            }
        }
        // Collections.binarySearch in SongLoadTask needs ascending order; an unsorted list could
        // miss ids and show songs that are already in the playlist.
        Collections.sort(containedSongIds);
        initViews();
        setupActionBar();
        // Loading runs on the shared AppUtils executor; the handle is kept so onDestroy can cancel
        // it.
        loadTask = new SongLoadTask().executeOnExecutor(AppUtils.EXECUTOR, new String[0]);
    }


    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
        // Cancelling keeps a late result from attaching an adapter to a screen that is being torn
        // down.
        AppUtils.cancelTask(loadTask);
        loadTask = null;
    }

    private void initViews(){
        toolbar = findViewById(R.id.tb_toolbar);
        recyclerView = findViewById(R.id.recyclerview);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Built from the plural resource with the current count, which is zero at this point.
            String title = AppUtils.formatPlural(this, R.plurals.NNNtracks_selected, selectedCount);
            actionBar.setTitle(title);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Analytics.logEvent(this, "Playlist创建", "选择歌曲界面", "返回");
                finish();
                return true;

            case R.id.action_confrim:
                Analytics.logEvent(this, "Playlist创建", "选择歌曲界面", "确认");
                // -1 is returned when playlistId is negative, telling the caller nothing was
                // attempted; 0 means the playlist was valid but no song was selected.
                int songAddedCount = -1;
                if (playlistId >= 0){
                    ArrayList<Long> songIdList = new ArrayList<>(songSelections.size());
                    for (SongSelection song : songSelections){
                        // Only rows the user ticked are collected, in list order.
                        if (song.selected == true) {
                            songIdList.add(song.id);
                        }
                    }
                    long[] songIdArray = new long[songIdList.size()];
                    for (int i = 0; i < songIdArray.length; i++){
                        songIdArray[i] = songIdList.get(i);
                    }
                    // For selections A (ticked), B and C (ticked), the array is [A, C] and the
                    // count sent back is 2.
                    songAddedCount = songIdArray.length;
                    // addToPlaylist is called only when at least one song was chosen.
                    if (songIdArray.length > 0){
                        MusicController.addToPlaylist(this, songIdArray, playlistId, false);
                    }
                }

                // The result echoes the playlist id, name and origin flag so the caller can tell
                // which playlist changed and where the user came from.
                Intent data = new Intent();
                data.putExtra("playlist_id", playlistId);
                data.putExtra("playlist_name", playlistName);
                data.putExtra("from_playlist_detail", fromPlaylistDetail);
                data.putExtra("playlist_song_added_count", songAddedCount);
                setResult(RESULT_OK, data);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm,menu);
        super.onCreateOptionsMenu(menu);
        // The confirm menu is inflated before super, and the search action is then dropped, if
        // present, so only confirm is offered here.
        menu.removeItem(R.id.action_search);
        return true;
    }

    /**
     * 这个在构造adapter的时候传递进去的，被用来通知UI改变选中歌曲数
     */
    @Override
    public void onSelectionCountChanged(int selectedCount) {
        this.selectedCount = selectedCount;
        String title = AppUtils.formatPlural(this, R.plurals.NNNtracks_selected, this.selectedCount);
        // Called by the adapter each time a row is toggled, so the title always shows the current
        // count.
        actionBar.setTitle(title);
    }

    /**
     * 确认当前id是否必须用
     */
    @Override
    public boolean hasMenuItemTint(int itemId) {
        switch (itemId) {
            // Only the confirm item is tinted; every other id returns false.
            case R.id.action_confrim:
                return true;
            default:
                return false;
        }
    }

    /**
     * 给确认item着色
     */
    @Override
    public int getMenuItemTint(int id) {
        switch (id) {
            case R.id.action_confrim:
                // Uses the toolbar icon color of the current theme key so the confirm icon matches
                // the other toolbar icons.
                return Config.toolbarIconColor(this, getATEKey());
            default:
                return 0;
        }
    }


    /**
     * 提取歌曲
     */
    private class SongLoadTask extends AsyncTask<String, Void, String> {
        // Filled off the UI thread and handed to songSelections only in onLoadFinished, so the
        // confirm action never reads a list that is still being filled.
        private final ArrayList<SongSelection> loaded = new ArrayList<>();

        @Override
        protected String doInBackground (String... params){
            // Runs on the executor's worker thread, so the song query does not block the UI.
            List<Song> songs = SongLoader.getAllSongs(SetNewPlaylistActivity.this);
            loaded.ensureCapacity(songs.size());
            for (Song song : songs){
                SongSelection songSelection = new SongSelection(song);
                // A non-negative binarySearch result means the id is already in the playlist, so
                // that song is not offered again.
                if (Collections.binarySearch(containedSongIds, songSelection.id) >= 0) {
                    continue;
                }
                loaded.add(songSelection);
            }
            // The adapter is built on the worker thread from the filled list but attached only in
            // onLoadFinished, on the UI thread.
            adapter = new SongSelectionAdapter(SetNewPlaylistActivity.this, loaded, SetNewPlaylistActivity.this);
            return "Executed";
        }

        @Override
        protected void onPostExecute (String result){
            // 加载完毕转到UI线程
            onLoadFinished(result);
        }

        protected void onLoadFinished (String result){
            // The loaded list becomes the one confirm reads at the same moment the adapter showing
            // it is attached.
            songSelections = loaded;
            recyclerView.setAdapter(adapter);
                // Clears the handle only if it still points at this task, so a newer task started
                // in its place is not forgotten.
                if (loadTask == this) {
                    loadTask = null;
                }
        }
    }
}
