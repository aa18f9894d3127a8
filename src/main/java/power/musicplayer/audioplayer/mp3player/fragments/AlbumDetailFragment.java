/*
 * Shows one album: its artwork, a title line built from the album record, the album's songs in a
 * list, and a floating button that plays them all. onCreateView binds the views and starts the
 * artwork load through Glide. initialize() then installs the toolbar, loads the album record and
 * builds the song adapter; both loads run on background schedulers and deliver on the main thread.
 * A loaded bitmap goes through applyPaletteColor and setToolbarColor into onColorChanged, which
 * retints the button, while a failed load calls onColorChanged(-1) to fall back to the theme
 * accent. The sort order lives in Preferences: the menu writes it, and sortSongs and applySortMode
 * read it on each song load.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.AlbumSongsAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.loaders.AlbumLoader;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.StatusBarUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Gets the palette-driven toolbar and button coloring from ThemedToolbarFragment, and is
 * registered as a MainPageListener of the hosting BaseActivity from onCreateView until
 * onDestroyView.
 */
public class AlbumDetailFragment extends ThemedToolbarFragment
        implements MainPageListener {

    /**
     * Stays -1 when getArguments() returns null, and -1 is then the id used for every load below.
     */
    long albumId = -1;


    ImageView albumArt, artistArt;
    TextView albumTitle, albumDetails;
    Toolbar toolbar;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    /**
     * Null until loadAlbumInfo delivers; only that delivery reads it.
     */
    Album album;
    /**
     * Holds the album song sort string; the options menu writes it, and sortSongs and
     * applySortMode read it.
     */
    private Preferences sortPrefs;
    /**
     * Created once per view in setupAdapter; later loads replace its song list, not the adapter
     * itself.
     */
    AlbumSongsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Used only inside one song delivery, to carry the scroll position across
     * notifyDataSetChanged().
     */
    private int lastVisiblePosition;
    AppBarLayout appBarLayout;
    /**
     * Holds every subscription this fragment starts (album info, songs, play button, play state),
     * so onDestroyView() has a single container to call clear() on.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * transition_name is stored only when animate is true, and onCreateView reads it only under
     * the same flag, so the two stay in step.
     */
    public static AlbumDetailFragment newInstance(long albumId, boolean animate,
                                                  String transitionName) {
        AlbumDetailFragment albumDetailFragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        args.putBoolean("transition", animate);
        if (animate) {
            args.putString("transition_name", transitionName);
        }
        albumDetailFragment.setArguments(args);
        return albumDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 for a missing key, so an argument bundle without album_id sets
        // albumId to 0, not -1.
        if (getArguments() != null) albumId = getArguments().getLong("album_id");

        sortPrefs = Preferences.getInstance(getActivity());


    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_album_detail, container, false);

        albumArt = view.findViewById(R.id.album_art);
        artistArt = view.findViewById(R.id.artist_art);
        albumTitle = view.findViewById(R.id.album_title);
        albumDetails = view.findViewById(R.id.album_details);
        toolbar = view.findViewById(R.id.toolbar);
        fab = view.findViewById(R.id.fab);

        //animate
        if (getArguments().getBoolean("transition")) {
            // setTransitionName needs API 21, which the TargetApi annotation on this method
            // covers; the name has to match the one on the source view for the shared element
            // transition to pair them.
            albumArt.setTransitionName(getArguments().getString("transition_name"));
        }


        recyclerView = view.findViewById(R.id.recyclerview);
        // Assigns the inherited field, which setToolbarColor and onResume() use to set the scrim
        // color.
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        appBarLayout = view.findViewById(R.id.app_bar);

        // Kept in a field so loadSongs can read the first visible row before it refreshes the
        // list.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //Load Album Art
        loadAlbumArt();

        //Initialisation
        initialize();


        // The song ids come from whatever adapter is attached when the click runs, and are played
        // from index 0 with the Album sort order. The now-playing screen opens only after that
        // step completes. Nothing runs when isAdded() is false.
        fab.setOnClickListener(v -> {
            if (isAdded()) {
                // Schedulers.single() is one thread, so repeated taps run their playAll calls one
                // after another rather than at the same time.
                subscriptions.add(Completable.fromAction(() -> {
                    MusicController.playAll(getActivity(), ((AlbumSongsAdapter) recyclerView.getAdapter()).getSongIds(), 0, albumId, AppUtils.SourceType.Album, true);
                }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    NavigationHelper.openNowPlaying(getActivity(), false);
                }, e -> e.printStackTrace()));
            }
        });


        ((BaseActivity) getActivity()).addMainPageListener(this);
        // distinctUntilChanged drops a state equal to the previous one, so rows are rebound only
        // on a real change, and then every row from 0 to getItemCount(). adapter was built in
        // initialize() above, so it already exists when this lambda runs.
        subscriptions.add(PlayerState.playStateSubject.
                distinctUntilChanged().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(state -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()), e -> {
                    e.printStackTrace();
                }));

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to this screen sends a fixed page name to
        // Analytics.logPage again.
        Analytics.logPage(getActivity(), "Album详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes every held subscription but leaves the container usable, so a view
        // created later can add new ones.
        subscriptions.clear();
        // Dropping the click listener and the adapter removes the view's references to lambdas
        // that capture this fragment.
        fab.setOnClickListener(null);
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeMainPageListener(this);
    }

    /**
     * The MainPageListener callbacks do nothing here; song and play-state changes arrive through
     * the repository and PlayerState subscriptions instead.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The accent color is only the starting tint; onColorChanged and onResume() later replace it with
        // the artwork or theme color.
        applyFabTint();

    }


    private void applyFabTint() {
        // Reads the accent through AppUtils, whereas the fallback in onColorChanged reads it from
        // the theme Config.
        int color = AppUtils.getAccentColor(getActivity());
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }


    /**
     * setSupportActionBar replaces whatever toolbar the activity had as its action bar with this
     * fragment's toolbar, and the up arrow is then shown on it.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Glide is given the application context, so the request is not tied to this fragment's
     * lifecycle; the isAdded() check only decides whether the load starts.
     */
    private void loadAlbumArt() {
        if (isAdded()) {
            // One drawable serves as the placeholder while loading, as Glide's error image, and as
            // the image set in onLoadFailed.
            Drawable error = android.support.v4.content.ContextCompat.getDrawable(getActivity(),
                    AppUtils.getDefaultArtRes(getActivity(), true));

            // The string passed with the request comes from PlayerState.artChangeTimeById. For example,
            // an album stored at position 3 gives "3", and an album with no entry gives "".
            com.bumptech.glide.Glide.with(getActivity().getApplicationContext())
                    .load(AppUtils.getAlbumArtUri(albumId))
                    .asBitmap()
                    .signature(new com.bumptech.glide.signature.StringSignature(PlayerState.artChangeTimeById.containsKey(albumId)
                            ? "" + String.valueOf(PlayerState.artChangeTimeById.get(albumId)) : ""))
                    .placeholder(error)
                    .error(error)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            // The bitmap is shown first, then passed to applyPaletteColor, whose
                            // asynchronous palette callback may later call setToolbarColor and so
                            // onColorChanged.
                            albumArt.setImageBitmap(resource);
                            applyPaletteColor(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // -1 is the value onColorChanged treats as "no artwork color", so the
                            // button falls back to the theme accent.
                            onColorChanged(-1);
                            albumArt.setImageDrawable(error);
                        }
                    });
        }
    }

    @Override
    protected void onColorChanged(int color) {
        // The palette callback can arrive after the fragment is detached, when getActivity()
        // returns null, so nothing is drawn in that case.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MaterialDrawableBuilder shuffleIconDrawable = MaterialDrawableBuilder.with(activity)
                    .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                    .setSizeDp(30);

            // Both branches tint the button and draw the shuffle icon in AppUtils.getContrastColor
            // of that tint. Opaque white is 0xFFFFFFFF, which equals -1 as an int, so a white
            // swatch also takes the accent branch.
            if (color != -1) {
                shuffleIconDrawable.setColor(AppUtils.getContrastColor(color));
                StatusBarUtils.applyFabTint(fab, color);
                fab.setImageDrawable(shuffleIconDrawable.build());
            } else {
                StatusBarUtils.applyFabTint(fab, Config.accentColor(activity, ThemeHelper.getThemeKey(activity)));
                shuffleIconDrawable.setColor(AppUtils.getContrastColor(Config.accentColor(activity, ThemeHelper.getThemeKey(activity))));
                fab.setImageDrawable(shuffleIconDrawable.build());
            }
        }
    }


    private void loadAlbumInfo() {
        // AlbumLoader.getAlbum runs on the io scheduler; the album or the error is handed over on
        // the main thread.
        subscriptions.add(Single.fromCallable(() -> AlbumLoader.getAlbum(getActivity(), albumId)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(loadedAlbum -> {
                    // The album field is assigned even when isAdded() is false; only the view updates
                    // are guarded.
                    album = loadedAlbum;

                    if (isAdded()) {
                        collapsingToolbar.setTitle(album.title);
                        String songCount = AppUtils.formatPlural(getActivity(), R.plurals.Nsongs, album.songCount);

                        // Example: year 1999 gives " - 1999", so the details line reads
                        // "artistName - <plural song count> - 1999"; year 0 adds nothing.
                        String yearToDisplay = album.year != 0 ? " - " + String.valueOf(album.year) : "";

                        albumTitle.setText(this.album.title);
                        albumDetails.setText(this.album.artistName + " - " + songCount + yearToDisplay);
                    }
                }, e -> e.printStackTrace()));

    }


    private void setupAdapter() {
        // The adapter starts empty and is attached at once, so the list shows no rows until
        // loadSongs delivers.
        adapter = new AlbumSongsAdapter(getActivity(), new ArrayList<>(), albumId);
        loadSongs();

        //Check sort mode
        applySortMode();

        recyclerView.setAdapter(adapter);


    }

    /**
     * The toolbar is installed first; the album record and the song list then load independently,
     * and neither waits for the other.
     */
    private void initialize() {
        setupToolbar();
        loadAlbumInfo();
        setupAdapter();
    }


    /**
     * Keeps only songs whose albumId equals this fragment's id, orders them by track number, then
     * applies the saved sort on top of that order.
     */
    private void loadSongs() {
        subscriptions.add(MusicRepository.getInstance().getSongs(
                song -> song.albumId == this.albumId
        ).map(songs -> {
            // The comparator subtracts, so tracks 3 and 7 give 3 - 7 = -4 and track 3 comes first;
            // this is the order sortSongs keeps for the default case.
            return com.annimon.stream.Stream.of(songs).sorted((song1, song2) -> song1.trackNumber - song2.trackNumber).toList();
        }).
                map(this::sortSongs).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(songs -> {
                    if (isAdded()) {
                        adapter.setSongs(songs);
                        // Run again because the menu may have changed the saved order since
                        // setupAdapter set the flag.
                        applySortMode();
                        // The first visible row is read before notifyDataSetChanged() and scrolled
                        // back to afterwards, so a re-sort keeps the list near where it was; with
                        // no visible row the call returns RecyclerView.NO_POSITION (-1).
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(lastVisiblePosition);
                    }
                }, e -> {
                    e.printStackTrace();
                }));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    private void applySortMode() {
        // Only the exact string "title_key" sets the flag; "title_key DESC" and every other value
        // clear it.
        if (sortPrefs.getAlbumSongSortOrder().equals("title_key")) {
            adapter.setSortedByTitle(true);
        } else adapter.setSortedByTitle(false);
    }

    /** The album's songs (by track number) in the order the sort menu saved; year keeps them so. */
    private List<Song> sortSongs(List<Song> songs) {
        Comparator<Song> order;
        switch (sortPrefs.getAlbumSongSortOrder()) {
            case "title_key":
                // Case-insensitive A to Z, so "abc" and "ABC" compare equal.
                order = (a, b) -> a.title.compareToIgnoreCase(b.title);
                break;
            case "title_key DESC":
                order = (a, b) -> b.title.compareToIgnoreCase(a.title);
                break;
            case "duration DESC":
                // Longest first: a = 300 and b = 200 give 200 - 300 = -100, so the 300 song comes
                // before the 200 song.
                order = (a, b) -> b.duration - a.duration;
                break;
            default:
                // The input list itself is returned in this case, not a copy.
                return songs;
        }
        // Sorting a copy leaves the track-ordered list passed in unchanged.
        List<Song> sorted = new ArrayList<>(songs);
        Collections.sort(sorted, order);
        return sorted;
    }

    /** The sort menu of the album's songs. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the super call, so ThemedToolbarFragment can then remove
        // action_ads from the inflated items.
        inflater.inflate(R.menu.album_sort_by, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each choice saves the order string first and only then reloads, because the reload reads
        // the preference in sortSongs and applySortMode.
        switch (item.getItemId()) {

            case R.id.menu_sort_by_az:
                sortPrefs.setAlbumSongSortOrder("title_key");
                loadSongs();
                break;
            case R.id.menu_sort_by_za:
                sortPrefs.setAlbumSongSortOrder("title_key DESC");
                loadSongs();
                break;
            case R.id.menu_sort_by_duration:
                sortPrefs.setAlbumSongSortOrder("duration DESC");
                loadSongs();
                break;
            // sortSongs has no case for "year DESC", so after this choice the list shows the
            // track-number order.
            case R.id.menu_sort_by_year:
                sortPrefs.setAlbumSongSortOrder("year DESC");
                loadSongs();
                break;
            default:
                // Other items, such as the up button, go to the superclass; true is returned only
                // for the four sort items.
                return super.onOptionsItemSelected(item);
        }
        return true;

    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is made transparent on every resume. The scrim, button and status bar are
        // recolored only after setToolbarColor has stored a palette color, since toolbarColor
        // stays -1 until then.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        if (toolbarColor == -1 || getActivity() == null)
            return;


        collapsingToolbar.setContentScrimColor(toolbarColor);
        // Replaces the accent tint set in onViewCreated with the stored artwork color.
        StatusBarUtils.applyFabTint(fab, toolbarColor);
        String themeName = ThemeHelper.getThemeKey(getActivity());
        StatusBarUtils.applyStatusBarColors(getActivity(), themeName, toolbarColor);

    }
}
