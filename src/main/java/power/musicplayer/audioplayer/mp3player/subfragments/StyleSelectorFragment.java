package power.musicplayer.audioplayer.mp3player.subfragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.w;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.MultiViewPager;

public class StyleSelectorFragment extends Fragment {
    public String action = "action";
    w pagerAdapter;
    MultiViewPager pager;
    private SharedPreferences prefs;
    private StyleSelectorPageFragment currentPage;
    /**
     * Posted on the pager rather than run directly, so the activity finishes only after the page
     * change queued by selectSavedPage has been handled.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            saveAndFinish();
        }
    };

    public static StyleSelectorFragment newInstance(String what) {
        StyleSelectorFragment styleSelectorFragment = new StyleSelectorFragment();
        Bundle args = new Bundle();
        args.putString("style_selector_what", what);
        styleSelectorFragment.g(args);
        return styleSelectorFragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
            action = h().getString("style_selector_what");
        }
        // The "fragment_id" file and the "nowplaying_fragment_id" key are shared with
        // StyleSelectorPageFragment and saveAndFinish. The default "timber7" is the id page 0
        // saves.
        prefs = k().getSharedPreferences("fragment_id", 0);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_style_selector, container, false);
        if (action.equals("style_selector_nowplaying")) {
        }
        // Set up the ViewPager with the sections adapter.
        pager = (MultiViewPager) v.findViewById(R.id.pager);
        pagerAdapter = new w(n()) {
            @Override
            public int b() {
                // Seven pages, numbered 0 to 6. This must match the image cases and the ids in
                // StyleSelectorPageFragment.
                return 7;
            }

            @Override
            public Fragment a(int i) {
                // Only the most recently created page is kept here. syncPagerSelection uses it
                // just as a sign that pages exist.
                currentPage = StyleSelectorPageFragment.newInstance(i, action);
                return currentPage;
            }

            @Override
            public int a(Object object) {
                // Refresh on notifyDataSetChanged()
                return -2;
            }
        };
        pager.setAdapter(pagerAdapter);
        // Must run after setAdapter, otherwise setCurrentItem has no pages to move to.
        selectSavedPage();
        return v;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        String theme = ThemeHelper.getThemeName(k());
        boolean isThemeDark = com.afollestad.appthemeengine.a_2.c(k(), theme);
        if (!isThemeDark)
            view.setBackgroundColor(0xfff5f5f5);
    }

    @Override
    public void d() {
        super.d();
        // Remove backdrop
        ((ViewGroup) ((ViewGroup) k().findViewById(android.R.id.content)).getChildAt(0)).setBackground(null);
    }

    @Override
    public void f() {
        super.f();
        pager.setAdapter(null);
        pagerAdapter = null;
    }

    /**
     * Logs the saved style id, then finishes. Does nothing when k() is null.
     */
    private void saveAndFinish() {
        if (k() != null) {
            String id = k().getSharedPreferences("fragment_id", 0).getString("nowplaying_fragment_id", "timber7");
            Analytics.logEvent(k(), "播放主题", "名称", id);
            k().finish();
        }
    }

    /**
     * If the saved style moved the pager, finishing is deferred to the next post. Otherwise it
     * happens at once, which includes the case where no page was ever created.
     */
    public void syncPagerSelection() {
        boolean selectionDidChange = false;
        if (currentPage != null) {
            pagerAdapter.c();
            selectionDidChange = selectSavedPage();
        }
        if (selectionDidChange) {
            // Drops any earlier pending finish, so at most one is queued.
            pager.removeCallbacks(finishRunnable);
            pager.post(finishRunnable);
        } else
            saveAndFinish();
    }

    /**
     * Moves the pager to the page for the saved style id. Returns true only if the position
     * changed, for example from 2 to 5. Staying at 5 returns false.
     */
    public boolean selectSavedPage() {
        int selectedIndex;
        String currentPlayingFragmentId = prefs.getString("nowplaying_fragment_id", "timber7");
        selectedIndex = NavigationHelper.nowPlayingStyleIndex(currentPlayingFragmentId);

        int currentPos = pager.getCurrentItem();
        pager.setCurrentItem(selectedIndex);
        return currentPos != selectedIndex;
    }
}
