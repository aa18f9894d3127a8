package power.musicplayer.audioplayer.mp3player.fragments;

import a.b.u;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.e.i;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.ao;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.e;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.AlbumBannerAdManager;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.AlbumAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.diff.PlaylistDiffCallback;
import power.musicplayer.audioplayer.mp3player.listeners.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.IndexScrollerHelper;

/**
 * Album grid in two staggered columns. It receives page events from BaseActivity, so the host must
 * be a BaseActivity.
 */
public class AlbumFragment extends BaseFragment implements MainPageListener {

    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private Preferences appPrefs;
    private RecyclerView.g itemDecoration = null;
    private ProgressBar progressBar;
    private a.b.b.a_2 disposables = new a.b.b.a_2();

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        appPrefs = Preferences.getInstance(k());
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        com.afollestad.appthemeengine.c.b_2.a(progressBar, e.e(k(), ThemeHelper.getThemeKey(k())), false);
        setupLayoutManager();
        albumAdapter = new AlbumAdapter(k(), new ArrayList<>());
        recyclerView.setAdapter(albumAdapter);
        ((ao) recyclerView.getItemAnimator()).a(false);
        setupDecoration();
        loadAlbums();
        ((BaseActivity) k()).addPageListener(this);

        disposables.a(PlayerState.bannerSubject.a(a.b.a.b.a_2.a()).a(bannerType -> {
            if(bannerType == BannerType.ALBUM_BANNER) {
                // The banner row is refreshed only when there are at least 4 items. An even count
                // uses position 2 and an odd count uses 3; for example, 10 items gives 2 and 9
                // gives 3.
                if(albumAdapter.getItemCount() >= 4) {
                    final int bannerPosition = albumAdapter.getItemCount() % 2 == 0 ? 2: 3;
                    albumAdapter.notifyItemChanged(bannerPosition);
                }
            }
        }, throwable -> {
            com.google2.a.a.a.a.a.a_2.a(throwable);
        }));
        return view;
    }

    @Override
    public void d() {
        super.d();
        Log.e("AlbumFragment", "onStart isVisible:" + u());
    }

    @Override
    public void w() {
        super.w();
        // The next album banner is preloaded here as well as when the page becomes visible.
        AlbumBannerAdManager.getInstance().preloadNext(k());
        Log.e("AlbumFragment", "onResume isVisible:" + u());
    }

    @Override
    public void f() {
        super.f();
        recyclerView.setAdapter(null);
        disposables.c();
        ((BaseActivity) k()).removePageListener(this);
    }

    @Override
    public void f(boolean isVisibleToUser) {
        super.f(isVisibleToUser);
        if (u()) {
            AlbumBannerAdManager.getInstance().preloadNext(k());
            AlbumBannerAdManager.getInstance().preload(k());
            Analytics.logScreen(k(), "Albums页面");
            Log.e("AlbumFragment", "UserVisibleHint");
        }
    }

    private void setupLayoutManager() {
        layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    private void setupDecoration() {
        int spacingInPixels = k().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        itemDecoration = new SpacingDecoration(spacingInPixels);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void updateViewMode() {
        // Sections are shown only for the "album_key" sort in list mode. The grid never gets them.
        if (appPrefs.getAlbumSortOrder().equals("album_key")
                &&
                !appPrefs.isAlbumGrid()) {
            albumAdapter.setSectionsEnabled(true);
        } else {
            albumAdapter.setSectionsEnabled(false);
        }
    }

    private void loadAlbums(){
        disposables.a(MusicRepository.getInstance().observeAlbums()
                .d(albumList -> {
                    IndexScrollerHelper.updateSections(albumList);
                    // The diff is computed against the adapter's current albums off the main
                    // thread, then applied together with the new list.
                    android.support.v7.e.b_2.b_3 diffResult = android.support.v7.e.b_2.a(new PlaylistDiffCallback(albumList, albumAdapter.getAlbums()));
                    return u.b(() -> i.a(albumList, diffResult));
                })
                .b(a.b.i.a_2.d()).a(a.b.a.b.a_2.a())
                .a(pair -> {
                    if (p()) {
                        // The list is set and sections updated before the diff is dispatched, so
                        // the adapter matches the notified changes.
                        albumAdapter.setAlbums((List) pair.a);
                        updateViewMode();
                        ((android.support.v7.e.b_2.b_3) pair.b).a(albumAdapter);
                        progressBar.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    com.google2.a.a.a.a.a.a_2.a(throwable);
                }));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        d(false);
    }


    /**
     * Adds the same spacing on all four sides, so neighbouring cards are 2 × spacing apart and the
     * outer edges get 1 × spacing. For example, spacing 8 px gives 16 px between cards.
     */
    public class SpacingDecoration extends RecyclerView.g {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.r state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

        /**
         * Page events are not used here. These callbacks are left empty.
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
