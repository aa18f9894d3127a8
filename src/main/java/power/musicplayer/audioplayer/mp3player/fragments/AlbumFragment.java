/*
 * Shows the device's albums in a two-column staggered grid and keeps that grid in step with the
 * repository's album stream. Each list the stream emits updates the index-scroller sections and is
 * diffed against the albums the adapter already holds. The diff is then applied together with the
 * new list on the main thread. A banner-event subscription refreshes one grid cell when an album
 * banner is ready, and onResume/setUserVisibleHint ask the banner manager to preload. Both
 * subscriptions and the main-page listener registration start in onCreateView and end in
 * onDestroyView.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.AlbumBannerAdManager;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.AlbumAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.diff.AlbumDiffCallback;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.IndexScrollerHelper;

public class AlbumFragment extends BaseFragment implements MainPageListener {

    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private Preferences appPrefs;
    /**
     * Created once per view in setupDecoration(); the field keeps the instance that was added to
     * the RecyclerView.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;
    private ProgressBar progressBar;
    /**
     * Holds the album-stream and banner subscriptions. onDestroyView clears it, and a cleared
     * CompositeDisposable still accepts new subscriptions when a later view is created.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateView because updateViewMode(), which runs from the load
        // callback, needs it to be set already.
        appPrefs = Preferences.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        com.afollestad.appthemeengine.util.TintHelper.setTint(progressBar, Config.accentColor(getActivity(), ThemeHelper.getThemeKey(getActivity())), false);
        // The order matters: the layout manager and adapter must exist before loadAlbums(),
        // because the diff in loadAlbums reads albumAdapter.getAlbums().
        setupLayoutManager();
        albumAdapter = new AlbumAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(albumAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        setupDecoration();
        loadAlbums();
        ((BaseActivity) getActivity()).addMainPageListener(this);

        disposables.add(PlayerState.bannerSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(bannerType -> {
            // Only album-banner events matter here. Grids with fewer than 4 items are left alone,
            // which also keeps the chosen position inside the adapter.
            if(bannerType == BannerType.ALBUM_BANNER) {
                if(albumAdapter.getItemCount() >= 4) {
                    // An even count picks position 2 and an odd count picks 3. For example, 10
                    // items gives cell 2 and 9 items gives cell 3.
                    final int bannerPosition = albumAdapter.getItemCount() % 2 == 0 ? 2: 3;
                    albumAdapter.notifyItemChanged(bannerPosition);
                }
            }
        }, throwable -> {
            throwable.printStackTrace();
        }));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("AlbumFragment", "onStart isVisible:" + getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The next banner is requested on every resume, while the current one is preloaded only
        // when this page is the one the user sees.
        AlbumBannerAdManager.getInstance().preloadNext(getActivity());
        if (getUserVisibleHint()) {
            // A page shown before it was attached had no activity to load the banner with.
            AlbumBannerAdManager.getInstance().preload(getActivity());
        }
        Log.e("AlbumFragment", "onResume isVisible:" + getUserVisibleHint());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the RecyclerView release its views. Clearing the disposables
        // stops the album stream and banner callbacks from touching this destroyed view.
        recyclerView.setAdapter(null);
        disposables.clear();
        ((BaseActivity) getActivity()).removeMainPageListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the pager reports this page as visible: it preloads both banners and logs
        // a page view.
        if (getUserVisibleHint()) {
            AlbumBannerAdManager.getInstance().preloadNext(getActivity());
            AlbumBannerAdManager.getInstance().preload(getActivity());
            Analytics.logPage(getActivity(), "Albums页面");
            Log.e("AlbumFragment", "UserVisibleHint");
        }
    }

    private void setupLayoutManager() {
        // Two columns in a vertical staggered grid, so cells can differ in height.
        layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    private void setupDecoration() {
        // The spacing is applied on every side of each cell, so neighbours end up twice as far
        // apart as the edge gap. For example, 8px gives 16px between cells and 8px at the grid's
        // edges.
        int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        itemDecoration = new SpacingDecoration(spacingInPixels);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void updateViewMode() {
        // Section headers are on only when albums are sorted by album_key and the grid preference
        // is off. Any other sort order, or grid mode, turns them off.
        if (appPrefs.getAlbumSortOrder().equals("album_key")
                &&
                !appPrefs.isAlbumGrid()) {
            albumAdapter.setSectionsEnabled(true);
        } else {
            albumAdapter.setSectionsEnabled(false);
        }
    }

    private void loadAlbums(){
        // The repository stream can emit more than once, and each emission goes through the same
        // diff-and-apply path.
        disposables.add(MusicRepository.getInstance().getAlbums()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle(albumList -> {
                    IndexScrollerHelper.updateSections(albumList);
                    // The diff is computed against the adapter's current albums and applied with
                    // the new list in one step on the main thread, so no other list comes between.
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AlbumDiffCallback(albumList, albumAdapter.getAlbums()));
                    return Single.fromCallable(() -> Pair.create(albumList, diffResult));
                })
                .subscribeOn(Schedulers.single())
                .subscribe(pair -> {
                    // A result that arrives after the fragment has been detached is dropped, so
                    // progressBar and the adapter are left untouched.
                    if (isAdded()) {
                        // The new list is installed before the diff is dispatched, so the
                        // adapter's counts already match the result the diff reports.
                        albumAdapter.setAlbums(pair.first);
                        updateViewMode();
                        pair.second.dispatchUpdatesTo(albumAdapter);
                        progressBar.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This page adds no items to the options menu.
        setHasOptionsMenu(false);
    }


    /**
     * Gives every item the same inset on all four sides, whatever its position.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

        /**
         * The MainPageListener callbacks below have no body, so this grid does not react to
         * service connection, metadata, play-state or queue events.
         */
        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onMetaChanged() {

        }

        @Override
        public void onPlayStateChanged() {

        }

    @Override
    public void onQueueChanged() {

    }
}
