/*
 * Shows a seven-page pager in which each page previews one now-playing style, and opens it on the
 * page that matches the stored "nowplaying_fragment_id" preference. After a page stores a new id,
 * it calls syncPagerSelection. That call rebuilds every page, scrolls to the saved page, and then
 * runs saveAndFinish, either posted to run after the scroll or at once. saveAndFinish logs the id
 * and finishes the activity. This fragment and its pages read the same "fragment_id" preferences
 * file.
 */
package power.musicplayer.audioplayer.mp3player.subfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.MultiViewPager;

public class StyleSelectorFragment extends Fragment {
    /**
     * Stays "action" when no arguments were given. It is passed to every page, and pages only
     * react to clicks when it equals "style_selector_nowplaying".
     */
    public String action = "action";
    FragmentStatePagerAdapter pagerAdapter;
    MultiViewPager pager;
    private SharedPreferences prefs;
    /**
     * Holds the page the adapter built last, not necessarily the visible one. syncPagerSelection
     * only refreshes the pages once this is non-null.
     */
    private StyleSelectorPageFragment currentPage;
    /**
     * A single shared instance, so removeCallbacks can drop a pending post before a new one is
     * queued and at most one finish waits on the pager.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            saveAndFinish();
        }
    };

    /**
     * Stores the mode under "style_selector_what"; onCreate copies it into action.
     */
    public static StyleSelectorFragment newInstance(String what) {
        StyleSelectorFragment styleSelectorFragment = new StyleSelectorFragment();
        Bundle args = new Bundle();
        args.putString("style_selector_what", what);
        styleSelectorFragment.setArguments(args);
        return styleSelectorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            action = getArguments().getString("style_selector_what");
        }
        // prefs must be loaded here, because onCreateView calls selectSavedPage, which reads it.
        prefs = getActivity().getSharedPreferences("fragment_id", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_style_selector, container, false);
        if (action.equals("style_selector_nowplaying")) {
        }
        // Set up the ViewPager with the sections adapter.
        pager = v.findViewById(R.id.pager);
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Seven pages, matching the page cases 0 to 6 that StyleSelectorPageFragment
                // handles.
                return 7;
            }

            @Override
            public Fragment getItem(int i) {
                // A new page is built on every call and overwrites currentPage.
                currentPage = StyleSelectorPageFragment.newInstance(i, action);
                return currentPage;
            }

            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page through
            // getItem, so each page runs updateSelection again and the current-style marker moves
            // to the new choice.
            @Override
            public int getItemPosition(Object object) {
                // Refresh on notifyDataSetChanged()
                return POSITION_NONE;
            }
        };
        pager.setAdapter(pagerAdapter);
        // Opens on the saved style; whether the pager moved does not matter here.
        selectSavedPage();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String theme = ThemeHelper.getThemeKey(getActivity());
        boolean isThemeDark = com.afollestad.appthemeengine.ATE.isDarkTheme(getActivity(), theme);
        // Only light themes get the light grey background.
        if (!isThemeDark)
            view.setBackgroundColor(0xfff5f5f5);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Remove backdrop
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0).setBackground(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds a fresh adapter for each new view, so the old one is detached and
        // dropped here.
        pager.setAdapter(null);
        pagerAdapter = null;
    }

    /**
     * Logs the saved style id, then finishes. Does nothing when getActivity() is null.
     */
    private void saveAndFinish() {
        // A posted finishRunnable can run after the fragment has left its activity, so the null
        // check turns that case into a no-op.
        if (getActivity() != null) {
            String id = getActivity().getSharedPreferences("fragment_id", Context.MODE_PRIVATE).getString("nowplaying_fragment_id", "timber7");
            Analytics.logEvent(getActivity(), "播放主题", "名称", id);
            getActivity().finish();
        }
    }

    /**
     * Called by a page after it stores a new id. Say the saved id maps to page 3: if the pager is
     * on page 0, it moves, and finishing is posted so it runs after the move. If the pager is
     * already on page 3, or no page has been built yet, saveAndFinish runs at once.
     */
    public void syncPagerSelection() {
        boolean selectionDidChange = false;
        if (currentPage != null) {
            pagerAdapter.notifyDataSetChanged();
            selectionDidChange = selectSavedPage();
        }
        if (selectionDidChange) {
            // Dropping any pending finish first keeps repeated clicks from queueing several
            // finishes.
            pager.removeCallbacks(finishRunnable);
            pager.post(finishRunnable);
        } else
            saveAndFinish();
    }

    /**
     * Converts the stored id, "timber7" by default, into a page index through NavigationHelper,
     * jumps there, and returns true only when the pager had to move.
     */
    public boolean selectSavedPage() {
        int selectedIndex;
        String currentPlayingFragmentId = prefs.getString("nowplaying_fragment_id", "timber7");
        selectedIndex = NavigationHelper.nowPlayingStyleIndex(currentPlayingFragmentId);

        // The position is read before setCurrentItem so the comparison shows whether a move
        // happened.
        int currentPos = pager.getCurrentItem();
        pager.setCurrentItem(selectedIndex);
        return currentPos != selectedIndex;
    }
}
