/*
 * Runs a live search over the music library while the user types into the toolbar box and lists
 * songs, albums and artists whose names contain the text. Debounced text changes go through
 * onQueryChanged to search, which either clears the list or hands a lowercased query to
 * filterLibrary. filterLibrary takes one snapshot of each repository list, filters them on a
 * private single-thread scheduler and pushes the result to the adapter on the main thread. Every
 * Rx subscription goes into one CompositeDisposable that onDestroy clears. Touching the list or
 * pressing the keyboard's search key hides the keyboard and records the query in search history;
 * the home button hides it without recording.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.annimon.stream.Stream;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.adapters.SearchResultsAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.provider.SearchHistory;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener, com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {
    /**
     * Backed by its own one-thread executor, so the filtering work of every search is subscribed
     * on the same background thread, off the UI thread.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private ImageView searchIcon;
    private EditText searchBox;
    private SearchResultsAdapter adapter;
    private RecyclerView recyclerView;
    private InputMethodManager inputMethodManager;
    /**
     * Handed to the adapter only when the query is blank; filterLibrary builds a fresh list for
     * each search instead of using this one.
     */
    private List<Object> results = Collections.emptyList();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The last query given to search, already cut to at most 512 characters; null until the first
     * search or reload.
     */
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if(ConfigUtils.needsConfig(this)) {
            applyConfig(this);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        searchIcon = findViewById(R.id.iv_search_icon);

        searchBox = findViewById(R.id.et_search_box);

        int lightToolbarMode = Config.lightToolbarMode(getApplicationContext(), getATEKey());
        // LIGHT_TOOLBAR_ON gives black text and anything else gives white. The hint uses alpha 0x8c,
        // which is 140 of 255, about 55% opacity.
        searchBox.setTextColor(lightToolbarMode == Config.LIGHT_TOOLBAR_ON ? Color.BLACK : Color.WHITE);
        searchBox.setHintTextColor(lightToolbarMode == Config.LIGHT_TOOLBAR_ON ? 0x8c000000 : 0x8cffffff);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResultsAdapter(this);
        recyclerView.setAdapter(adapter);
        // Any touch on the result list reaches onTouch, which hides the keyboard as soon as the
        // user starts scrolling.
        recyclerView.setOnTouchListener(this);

        searchIcon.setOnClickListener(this);
        searchBox.setOnEditorActionListener(this);

        // The box already has focus here, so the keyboard comes up without a tap.
        showKeyboard();

        // 实现Edit警监听输入
        disposables.add(RxTextView.textChanges(searchBox)
                .skip(1L)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Reached only after skip(1) has dropped the value RxTextView emits on
                    // subscribe and after 200 ms with no further typing; debounce emits on another
                    // thread, so observeOn brings this back to the main thread before views are
                    // touched. With any text the icon becomes a clear button that onClick handles.
                    if(s.length() > 0) {
                        searchIcon.setImageResource(R.drawable.pop_remove);
                    } else {
                        searchIcon.setImageResource(R.drawable.ic_search);
                    }
                    // The return value is ignored here; onQueryChanged only filters out repeats of
                    // the last query.
                    onQueryChanged(s.toString());
                }, throwable -> {
                    throwable.printStackTrace();
                }));

        // 实现PlayerState警监听播放状态
        disposables.add(PlayerState.playStateSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()), throwable -> {
                    // An error is only printed, and the stream then ends. Until then, each
                    // distinct play state redraws every row so the play indicator stays current.
                    throwable.printStackTrace();
                }));
    }

    @Override
    public int getActivityTheme() {
        // The "dark_theme" preference defaults to false, so the light theme is used until the user
        // turns it on.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPage(this, "搜索页面");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Drops the search action, if super added one, so this screen does not offer a way into
        // itself.
        menu.removeItem(R.id.action_search);
        return true;
    }

    public void showKeyboard() {
        // Runs 100 ms later on the UI thread rather than during onCreate, giving the box time to
        // attach before the keyboard is requested.
        searchBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(SearchActivity.this.searchBox, 0);
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // false: leaving with the home button hides the keyboard but does not store the
                // query in search history.
                finishSearch(false);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onQueryChanged(String newQuery) {
        // Skips the work when the debounced text equals the last query, so repeated emissions of
        // the same text do not filter again.
        if (!newQuery.equals(query)) {
            search(newQuery);
        }
        return true;
    }

    public void search(String query) {
        this.query = query;
        // Null is treated as an empty query, so the trim below cannot throw.
        if (this.query == null) {
            this.query = "";
        }

        // A blank or whitespace-only query, such as "   ", empties the list instead of matching
        // every title.
        if (this.query.trim().equals("")) {
            results.clear();
            adapter.setItems(results);
            adapter.notifyDataSetChanged();
        } else {
            // Long pasted text is cut to its first 512 characters before it is stored and
            // filtered.
            if (this.query.length() > 512) {
                this.query = this.query.substring(0, 512);
            }
            // The query is lowercased here and each name is lowercased in filterLibrary, so
            // matching ignores case: "ROCK" matches "Punk Rock".
            filterLibrary(this.query.toLowerCase());
        }
    }

    private void filterLibrary(String query) {
        // first(emptyList) takes only the current emission of each repository stream, or an empty
        // list if it completes without one, so each search works on a one-time snapshot.
        Single<List<Song>> songs = MusicRepository.getInstance().getSongs().first(Collections.emptyList());
        Single<List<Album>> albums = MusicRepository.getInstance().getAlbums().first(Collections.emptyList());
        Single<List<Artist>> artists = MusicRepository.getInstance().getArtists().first(Collections.emptyList());

        disposables.add(
                Single.zip(songs, albums, artists, (s, al, ar) -> {
                            ArrayList<Object> results = new ArrayList<>();
                            List<Song> songResults = Stream.of(s).filter(song -> song.title.toLowerCase().contains(query)).toList();
                            // A section appears only if it has matches. For "love" with songs
                            // "Love Me" and "Lovely", no albums and artist "Loveless", the list
                            // is: songs header, Love Me, Lovely, artists header, Loveless.
                            if (songResults.size() > 0) {
                                results.add(getString(R.string.songs));
                                results.addAll(songResults);
                            }

                            List<Album> albumResults = Stream.of(al).filter(album -> album.title.toLowerCase().contains(query)).toList();
                            if (albumResults.size() > 0) {
                                results.add(getString(R.string.albums));
                                results.addAll(albumResults);
                            }

                            List<Artist> artistResults = Stream.of(ar).filter(artist -> artist.name.toLowerCase().contains(query)).toList();
                            if (!artistResults.isEmpty()) {
                                results.add(getString(R.string.artists));
                                results.addAll(artistResults);
                            }

                            // With no match in any section, the list holds just the nothing-found
                            // string, so the screen shows a message rather than going blank.
                            if (results.size() == 0) {
                                results.add(getString(R.string.nothing_found));
                            }

                            return results;
                        }
                ).subscribeOn(scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            // Runs on the main thread because of observeOn, so the adapter can be
                            // updated here directly.
                            adapter.setItems(res);
                            adapter.notifyDataSetChanged();
                        }, throwable -> {
                            throwable.printStackTrace();
                        }));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the list still scrolls while the
        // keyboard is hidden.
        closeSearch();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Disposing every subscription first means no debounced query or finished search can reach
        // the adapter or views after the screen is gone.
        disposables.clear();
        recyclerView.setAdapter(null);
        searchBox.setOnEditorActionListener(null);
        scheduler.shutdown();
        super.onDestroy();
    }

    public void closeSearch() {
        finishSearch(true);
    }

    public void finishSearch(boolean saveQuery) {
        // Both views are checked because finishSearch is public and may run before onCreate has
        // set them.
        if (searchBox != null) {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
            searchBox.clearFocus();
            if (saveQuery) {
                // Only closeSearch passes true, so queries are stored when the user submits or
                // scrolls the results, not when leaving with the home button.
                SearchHistory.getInstance().addQuery(this, query);
            }
        }
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Runs the current query again, so a reload refreshes the visible results; before any
        // search, an empty query just clears the list.
        if (query == null) {
            query = "";
        }
        search(query);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_icon:
                // Clearing the text fires the text-change stream, which after the debounce resets
                // the icon and empties the results through search("").
                searchBox.setText("");
                showKeyboard();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed; returning false for other actions lets
        // the default editor handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            closeSearch();
            return true;
        }
        return false;
    }
}
