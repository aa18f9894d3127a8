/*
 * Sets up the main screen: the toolbar as action bar, a ViewPager of six tab pages linked to a
 * TabLayout, and a floating shuffle button shown only on the first page. It watches the play state
 * and the repository song list. When a player service exists and a current song id is set, it
 * rebuilds the playback queue from the library if the current song is no longer in it. The
 * selected page is saved in onPause and restored in onViewCreated when the start-page preference
 * asks for the last opened page. Every subscription goes into one CompositeDisposable.
 * onDestroyView clears that set, detaches the pager and destroys the home banner ad manager.
 */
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Stream;
import com.zjsoft.funnyad.effects.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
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
 * Hosts the toolbar, the six tab pages and the shuffle button. It keeps PlayerState.currentPage
 * equal to the selected page index, which GenresFragment compares with 5.
 */
public class MainFragment extends Fragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * App-level preferences. onViewCreated declares a local SharedPreferences also named prefs, so
     * code there reaches this field as this.prefs.
     */
    Preferences prefs;
    ViewPager viewPager;
    FloatingActionButton fab;
    TabLayout tabLayout;
    AppBarLayout appBarLayout;


    /**
     * Holds the play-state, song-list and shuffle subscriptions, which are all cleared together in
     * onDestroyView.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = Preferences.getInstance(getActivity());

        // Sets a static field, so the 2dp radius, converted to pixels, applies to every index
        // fast-scroll list.
        IndexFastScrollRecyclerView.indexBarCornerRadius = DisplayUtils.dpToPx(AppContext.getInstance()
                .getContext(), 2.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }

        // The pager and its adapter must exist before setupWithViewPager, which builds the tabs
        // from the adapter's page titles.
        initViewPager(rootView);
        appBarLayout = rootView.findViewById(R.id.appbar);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // distinctUntilChanged reacts only when the play state changes. blockingFirst then waits
        // on the single-scheduler thread for the first song list, and uses an empty list if the
        // stream completes without one.
        subscriptions.add(PlayerState.playStateSubject.distinctUntilChanged()
                              .observeOn(Schedulers.single())
                              .subscribe(playerState -> {
                                     // Integer.MIN_VALUE marks that no current song id has been
                                     // set, so no queue work is done.
                                     if (MusicController.service != null && PlayerState.currentSongId != Integer.MIN_VALUE) {
                                         restoreQueue(MusicRepository.getInstance().getSongs().blockingFirst(Collections
                                                                                        .emptyList()));
                                     }
                                 }, throwable -> {
                                     throwable.printStackTrace();
                                 }
                        ));

        observeQueue();

        return rootView;
    }

    private void observeQueue() {

        // Calls restoreQueue again for each song list that differs from the one before it.
        subscriptions.add(MusicRepository.getInstance().getSongs()
                .observeOn(Schedulers.single())
                .distinctUntilChanged()
                .subscribe(songs -> {
                    if (MusicController.service != null && PlayerState.currentSongId != Integer.MIN_VALUE) {
                        restoreQueue(songs);
                    }
                }));
    }

    private void restoreQueue(List<Song> songs) {
        // The callers run on a background scheduler, so this check skips the work once the
        // fragment is detached.
        if (isAdded()) {
            long currentId = PlayerState.currentSongId;
            Log.d("MainFragment", "currentAudioId:" + currentId);
            FragmentActivity activity = getActivity();
                // Any id of 0 or below is treated as having no current song, and the whole library
                // is queued.
                if (currentId > 0) {
                    boolean currentExist = Stream
                            .of(songs)
                            .anyMatch(song -> song.id == currentId);
                    // For example, with library ids [4, 7, 9]: current id 7 leaves the queue
                    // alone, while current id 5 replaces the queue with [4, 7, 9] from position 0.
                    if (currentExist) {
                        Log.d("MainFragment", "current audio exist");
                    } else {
                        Log.d("MainFragment", "current audio is hide, Reload queue");
                        MusicController
                                .setQueue(activity, Stream
                                .of(songs)
                                .mapToLong(song -> song.id)

                                .toArray(), 0, -1, AppUtils.SourceType.NA);
                    }
                } else {
                    Log.d("MainFragment", "Reload queue");
                    MusicController.setQueue(activity, Stream
                            .of(songs)
                            .mapToLong(song -> song.id)

                            .toArray(), 0, -1, AppUtils.SourceType.NA);
                }
        }
    }

    private void initViewPager(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // Keeps up to two pages on each side of the current page alive, so a neighbour may
            // still need building in onResume.
            viewPager.setOffscreenPageLimit(2);
            // This anonymous listener keeps PlayerState.currentPage in step with the selection.
            // The fab is handled separately by the listener that setupViewPager registers.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // This is the only place page changes update currentPage, apart from the
                    // restore in onViewCreated.
                    if (PlayerState.currentPage != position) {
                        PlayerState.currentPage = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Chooses the theme engine key from the boolean dark_theme setting, which defaults to
        // light.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final boolean darkTheme = prefs.getBoolean("dark_theme", false);
        if (darkTheme) {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }


        // currentPage is set before the page change. onPageSelected(selectedPage) is called directly because
        // setting the page that is already current does not report a page selection. Without it
        // the fab state would be missed for page 0.
        if (this.prefs.isStartPageLastOpened()) {
            int selectedPage = this.prefs.getStartPageIndex();
            PlayerState.currentPage = selectedPage;
            viewPager.setCurrentItem(selectedPage);
            onPageSelected(selectedPage);
        }


        // Runs after the theme is applied, so the primary colour read inside matches the active
        // theme key.
        updateTabColors();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the play-state, song-list and shuffle subscriptions, so none of them call
        // restoreQueue or shuffleAll after the view is gone.
        subscriptions.clear();

        fab.setOnClickListener(null);

        if (viewPager != null) {
            // Detaching the adapter releases the pager's hold on the page fragments.
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(this);
        }
        
        HomeBannerAdManager.getInstance().destroy(getActivity());
    }

    /**
     * Colours the tab bar with the theme's primary colour and derives a contrast colour for the
     * fab tint, the selected tab text and the indicator. If the contrast colour equals the primary
     * colour, the tabs use white with 50% alpha for unselected text instead.
     */
    private void updateTabColors() {

        int themeColor = com.afollestad.appthemeengine.Config.primaryColor(getActivity(), ThemeHelper.getThemeKey(getActivity()));
        int foregroundColor = AppUtils.getForegroundColor(themeColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(foregroundColor));

        tabLayout.setBackgroundColor(themeColor);

        if (themeColor == foregroundColor) {
//            colored
            tabLayout.setTabTextColors(
                    com.afollestad.appthemeengine.util.ColorUtil.adjustAlpha(Color.WHITE, 0.50f), Color.WHITE);
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        } else {
//            default
            if (themeColor == AppUtils.defaultPrimaryColor) {
                tabLayout.setTabTextColors(AppUtils.tabTextColor,
                        foregroundColor);
            } else {
                appBarLayout.setTargetElevation(0);
                tabLayout.setTabTextColors(AppUtils.secondaryTabTextColor,
                        foregroundColor);
            }
            tabLayout.setSelectedTabIndicatorColor(foregroundColor);
        }
    }

    /**
     * The order of addFragment calls fixes the page indexes 0 to 5. Genres must stay at index 5,
     * because GenresFragment checks currentPage against that number. Songs must stay at 0,
     * because the fab is tied to that page.
     */
    private void setupViewPager(ViewPager pager) {
        // Each call creates new page fragments and a new adapter, so the rebuild in onResume
        // replaces every page.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SongFragment(), getString(R.string.songs));
        adapter.addFragment(new PlaylistFragment(), getString(R.string.playlist));
        adapter.addFragment(new FolderListFragment().withHiddenToolbar(), getString(R.string.folders));
        adapter.addFragment(new AlbumFragment(), getString(R.string.albums));
        adapter.addFragment(new ArtistFragment(), getString(R.string.artists));
        adapter.addFragment(new GenresFragment(), getString(R.string.genres));
        pager.setAdapter(adapter);
        // The fragment's own onPageSelected, which shows or hides the fab, is registered here.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is saved only while the last-opened preference is on, and it is restored in
        // onViewCreated.
        if (prefs.isStartPageLastOpened()) {
            // The saved page is read back in onViewCreated when isStartPageLastOpened is on.
            prefs.setStartPageIndex(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            // Pages 0 to 4 check the next page and page 5 checks page 4. For example, current page
            // 2 checks page 3, and current page 5 checks page 4.
            int selectedPagePosition = viewPager.getCurrentItem();
            SectionsPagerAdapter adapter = ((SectionsPagerAdapter) viewPager.getAdapter());
            // The neighbour check runs only when the adapter holds exactly six pages.
            if (adapter.getCount() == 6) {
                if (selectedPagePosition < 5) {
                    selectedPagePosition += 1;
                } else {
                    selectedPagePosition -= 1;
                }
                // rebuild the pages when the neighbouring page has not been loaded
                Fragment fragment = adapter.getItem(selectedPagePosition);
                boolean needReload = true;
                if (fragment != null) {
                    if (fragment instanceof BaseFragment) {
                        needReload = !((BaseFragment) fragment).isViewReady;
                    }
                }

                if (needReload) {
                    // Replaces the adapter with freshly built pages.
                    setupViewPager(viewPager);
                }
            }
        }
        if (AdSettings.shouldShowBanner(getContext())) {
            // preload is called before preloadNext, on every pass where shouldShowBanner allows a banner.
            HomeBannerAdManager.getInstance().preload(getActivity());
            HomeBannerAdManager.getInstance().preloadNext(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment;
        // The result goes only to pages held by a SectionsPagerAdapter. Any other adapter skips
        // the loop.
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter instanceof SectionsPagerAdapter) {
            SectionsPagerAdapter adapter = (SectionsPagerAdapter) pagerAdapter;
            // The result is offered to every page. Only pages for which isVisible() is true receive it.
            for (int i = 0; i < adapter.getCount(); i++) {
                fragment = adapter.getItem(i);
                if (fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // fab.show() runs only for page 0 and fab.hide() for every other page.
        if (position == 0) {
            // Together with the call in onViewCreated, this makes the fab visible only on the
            // songs page.
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // The fab is the only view handled. Clicks from any other id do nothing.
        switch (view.getId()) {
            case R.id.fab:
                if (isAdded()) {
                    Analytics.logEvent(getActivity(), "首页", "随机按钮", "");
                    // Song ids are collected in song-list order and passed to shuffleAll. Each
                    // click adds a new subscription to the same set that onDestroyView() clears.
                    subscriptions.add(MusicRepository.getInstance().getSongs()
                            .first(Collections.emptyList())
                            .map(songs -> Stream.of(songs)
                                    .mapToLong(song -> song.id)
                                    .toArray())
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.single())
                            .subscribe(ids -> {
                                       MusicController
                                               .shuffleAll(ids);
                                   }, throwable -> {
                                       throwable.printStackTrace();
                                   }
                            ));
                }
                break;
        }
    }

    /**
     * Keeps fragments and titles as parallel lists, so the title at each index belongs to the page
     * at the same index. The order of addFragment calls decides the page positions.
     */
    static class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance. FragmentPagerAdapter asks for an item only when the
            // fragment manager does not already hold that page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Relies on addFragment having added a title for every fragment, so both lists have
            // the same length.
            return titles.get(position);
        }
    }
}
