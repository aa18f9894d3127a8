package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.s;
import android.support.v4.app.v;
import android.support.v4.view.ViewPager;
import android.support.v4.view.z;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.a.g;
import com.a.a.e;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.config.AdConfig2;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.IndexFastScrollRecyclerView;

/**
 * Hosts the toolbar, the six tab pages and the shuffle button. It keeps PlayerState.playerStatus
 * equal to the selected page index, which GenresFragment compares with 5.
 */
public class MainFragment extends Fragment
        implements ViewPager.e, View.OnClickListener {
    Preferences prefs;
    ViewPager viewPager;
    FloatingActionButton fab;
    TabLayout tabLayout;
    AppBarLayout appBarLayout;


    private a.b.b.a_2 subscriptions = new a.b.b.a_2();


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        prefs = Preferences.getInstance(k());

        IndexFastScrollRecyclerView.indexBarBg = com.zjsoft.funnyad.effects.b_2.a(AppContext.getInstance()
                .getContext(), 2.0F);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) k()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) k()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.b(R.drawable.ic_menu);
            actionBar.b(true);
            actionBar.a(R.string.app_name);
        }

        initViewPager(rootView);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // Integer.MIN_VALUE in currentSongId means there is no current song, and then nothing is
        // restored. The same condition guards the song-list observer below.
        subscriptions.a(PlayerState.playStateSubject.f()
                              .a(a.b.i.a_2.d())
                              .a(playerState -> {
                                     if (MusicController.service != null && PlayerState.currentSongId != Integer.MIN_VALUE) {
                                         restoreQueue(MusicRepository.getInstance().getSongs().c(Collections
                                                                                        .emptyList()));
                                     }
                                 }, throwable -> {
                                     com.google2.a.a.a.a.a.a_2.a(throwable);
                                 }
                        ));

        observeQueue();

        return rootView;
    }

    private void observeQueue() {

        subscriptions.a(MusicRepository.getInstance().getSongs()
                .a(a.b.i.a_2.d())
                .f()
                .c(songs -> {
                    // Re-checked on every song-list emission, so a current song that disappears
                    // from the list triggers a queue reload.
                    if (MusicController.service != null && PlayerState.currentSongId != Integer.MIN_VALUE) {
                        restoreQueue(songs);
                    }
                }));
    }

    /**
     * If the current id is positive and still in the list, the queue is left alone. Otherwise
     * every song id is queued again in list order. If id 42 is current and no longer listed, all
     * listed ids are queued. An id of 0 or below always reloads.
     */
    private void restoreQueue(List<Song> songs) {
        if (p()) {
            long currentId = PlayerState.currentSongId;
            Log.d("MainFragment", "currentAudioId:" + currentId);
            FragmentActivity activity = k();
                if (currentId > 0) {
                    boolean currentExist = e
                            .a(songs)
                            .c(song -> song.id == currentId);
                    if (currentExist) {
                        Log.d("MainFragment", "current audio exist");
                    } else {
                        Log.d("MainFragment", "current audio is hide, Reload queue");
                        MusicController
                                .playAll(activity, e
                                .a(songs)
                                .a((g<Song>) song -> song.id)

                                .a(), 0, -1, AppUtils.SortOrder.NA);
                    }
                } else {
                    Log.d("MainFragment", "Reload queue");
                    MusicController.playAll(activity, e
                            .a(songs)
                            .a((g<Song>) song -> song.id)

                            .a(), 0, -1, AppUtils.SortOrder.NA);
                }
        }
    }

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // Pages within two positions of the current one stay created.
            viewPager.setOffscreenPageLimit(2);
            viewPager.a(new ViewPager.e() {
                @Override
                public void a(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void b(int position) {
                    // This is the only place page changes update playerStatus, apart from the
                    // restore in a(View, Bundle).
                    if (PlayerState.playerStatus != position) {
                        PlayerState.playerStatus = position;
                    }
                }

                @Override
                public void a(int state) {

                }
            });
        }
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(k());
        final boolean darkTheme = prefs.getBoolean("dark_theme", false);
        if (darkTheme) {
            com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.a_2.a(this, "light_theme");
        }


        // playerStatus is set before the page change. b(selectedPage) is called directly because
        // setting the page that is already current does not report a page selection. Without it
        // the fab state would be missed for page 0.
        if (this.prefs.rememberLastTab()) {
            int selectedPage = this.prefs.getLastTab();
            PlayerState.playerStatus = selectedPage;
            viewPager.setCurrentItem(selectedPage);
            b(selectedPage);
        }


        updateTabColors();
    }

    @Override
    public void f() {
        super.f();
        subscriptions.c();

        // Clears the click listener and the pager adapter that the view setup installed, so they
        // no longer hold this fragment's views.
        fab.setOnClickListener(null);

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.b(this);
        }
        
        HomeBannerAdManager.getInstance().destroy(k());
    }

    private void updateTabColors() {

        int themeColor = com.afollestad.appthemeengine.e.c(k(), ThemeHelper.getAteKey(k()));
        int foregroundColor = AppUtils.getForegroundColor(themeColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(foregroundColor));

        tabLayout.setBackgroundColor(themeColor);

        // Equal colors mean the toolbar uses a colored theme. Tab text then derives from white
        // with a 0.50 factor, and the selected tab and indicator are white.
        if (themeColor == foregroundColor) {
//            colored
            tabLayout.a(
                    com.afollestad.appthemeengine.c.c_2.a(Color.WHITE, 0.50f), Color.WHITE);
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        } else {
//            default
            if (themeColor == AppUtils.defaultPrimaryColor) {
                tabLayout.a(AppUtils.tabTextColor,
                        foregroundColor);
            } else {
                // Elevation is set to 0 only for a non-default primary color that is not a colored
                // theme.
                appBarLayout.setTargetElevation(0);
                tabLayout.a(AppUtils.secondaryTabTextColor,
                        foregroundColor);
            }
            tabLayout.setSelectedTabIndicatorColor(foregroundColor);
        }
    }

    /**
     * The order of addFragment calls fixes the page indexes 0 to 5. Genres must stay at index 5,
     * because GenresFragment checks playerStatus against that number. Songs must stay at 0,
     * because the fab is tied to that page.
     */
    private void setupViewPager(ViewPager pager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(n());
        adapter.addFragment(new SongFragment(), c(R.string.songs));
        adapter.addFragment(new PlaylistFragment(), c(R.string.playlist));
        adapter.addFragment(new FolderListFragment().configure(), c(R.string.folders));
        adapter.addFragment(new AlbumFragment(), c(R.string.albums));
        adapter.addFragment(new ArtistFragment(), c(R.string.artists));
        adapter.addFragment(new GenresFragment(), c(R.string.genres));
        pager.setAdapter(adapter);
        pager.a(this);
    }

    @Override
    public void x() {
        super.x();
        if (prefs.rememberLastTab()) {
            // The saved page is read back in a(View, Bundle) when rememberLastTab is on.
            prefs.setLastTab(viewPager.getCurrentItem());
        }
    }

    @Override
    public void w() {
        super.w();
        if (viewPager != null) {
            int selectedPagePosition = viewPager.getCurrentItem();
            SectionsPagerAdapter adapter = ((SectionsPagerAdapter) viewPager.getAdapter());
            if (adapter.b() == 5) {
                if (selectedPagePosition < 4) {
                    selectedPagePosition += 1;
                } else {
                    selectedPagePosition -= 1;
                }
                // rebuild the pages when the neighbouring page has not been loaded
                Fragment fragment = adapter.a(selectedPagePosition);
                boolean needReload = true;
                if (fragment != null) {
                    if (fragment instanceof BaseFragment) {
                        BaseFragment tfragment = (BaseFragment) fragment;
                        needReload = !tfragment.loaded;
                    }
                }

                if (needReload) {
                    setupViewPager(viewPager);
                }
            }
        }
        if (AdConfig2.shouldShowBanner(j())) {
            // prepare is called before load, on every pass where shouldShowBanner allows a banner.
            HomeBannerAdManager.getInstance().prepare(k());
            HomeBannerAdManager.getInstance().load(k());
        }
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        Fragment fragment;
        z pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter instanceof SectionsPagerAdapter) {
            SectionsPagerAdapter adapter = (SectionsPagerAdapter) pagerAdapter;
            // The result is offered to every page. Only pages for which s() is true receive it.
            for (int i = 0; i < adapter.b(); i++) {
                fragment = adapter.a(i);
                if (fragment.s()) {
                    fragment.a(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void d() {
        super.d();
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int position) {
        // fab.a() runs only for page 0 and fab.b() for every other page.
        if (position == 0) {
            fab.a();
        } else {
            fab.b();
        }
    }

    @Override
    public void a(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                if (p()) {
                    Analytics.sendEvent(k(), "首页", "随机按钮", "");
                    // Song ids are collected in song-list order and passed to shuffleAll. Each
                    // click adds a new subscription to the same set that f() clears.
                    subscriptions.a(MusicRepository.getInstance().getSongs()
                            .d(Collections.emptyList())
                            .a((a.b.e.g<List<Song>, long[]>) songs -> e.a(songs)
                                    .a((g<Song>) song -> song.id)
                                    .a())
                            .b(a.b.i.a_2.b())
                            .a(a.b.i.a_2.d())
                            .a(ids -> {
                                       MusicController
                                               .shuffleAll(ids);
                                   }, throwable -> {
                                       com.google2.a.a.a.a.a.a_2.a(throwable);
                                   }
                            ));
                }
                break;
        }
    }

    /**
     * Fragments and titles are kept in parallel lists, so index i of both describes the same page.
     * The order of addFragment calls sets the tab order.
     */
    static class SectionsPagerAdapter extends v {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(s fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment a(int position) {
            return fragments.get(position);
        }

        @Override
        public int b() {
            return fragments.size();
        }

        @Override
        public CharSequence c(int position) {
            return titles.get(position);
        }
    }
}
