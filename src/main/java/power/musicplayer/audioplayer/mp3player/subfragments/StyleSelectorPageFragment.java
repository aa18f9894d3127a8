/*
 * Shows one page of the style picker: a one-based number and a preview image chosen by its page
 * number, plus a marker when the stored "nowplaying_fragment_id" maps to this page's index. When
 * the mode is "style_selector_nowplaying", a click on the preview writes this page's id to the
 * "fragment_id" preferences and sets the now-playing theme flag. It then asks the parent
 * StyleSelectorFragment to sync the pager and close. Page number and mode come from the arguments
 * set by newInstance. prefs is loaded in onCreateView before updateSelection first reads it.
 */
package power.musicplayer.audioplayer.mp3player.subfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

public class StyleSelectorPageFragment extends Fragment {
    /**
     * Marks the page whose index matches the stored style; updateSelection toggles it together
     * with foregroundView.
     */
    ImageView currentStyleIcon;

    ImageView styleImage;

    /**
     * Only ever hidden, in hideOverlays.
     */
    ImageView lockImage;

    View foregroundView;

    SharedPreferences prefs;

    /**
     * Created anew on each accepted click.
     */
    SharedPreferences.Editor editor;

    /**
     * The page number selects both the preview image and the stored id; "what" is the parent's
     * mode string.
     */
    public static StyleSelectorPageFragment newInstance(int pageNumber, String what) {
        StyleSelectorPageFragment styleSelectorPageFragment = new StyleSelectorPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNumber);
        args.putString("what", what);
        styleSelectorPageFragment.setArguments(args);
        return styleSelectorPageFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_style_selector_pager, container, false);
        TextView name = v.findViewById(R.id.style_name);
        final int pageNumber = getArguments().getInt("pageNumber");
        // The label is one-based, so page 0 shows "1".
        name.setText(String.valueOf(pageNumber + 1));
        // Must be loaded before updateSelection below reads it.
        prefs = getActivity().getSharedPreferences("fragment_id", Context.MODE_PRIVATE);
        styleImage = v.findViewById(R.id.style_image);
        // The preview is the page's button: it is named for its style.
        styleImage.setContentDescription(getString(R.string.style_n, pageNumber + 1));
        lockImage = v.findViewById(R.id.img_lock);

        styleImage.setOnClickListener((x) -> onStyleClicked());

        // Pages 0 to 6 map to theme_0 to theme_6; any other number leaves the image unset.
        switch (pageNumber) {
            case 0:
                styleImage.setImageResource(R.drawable.theme_0);
                break;
            case 1:
                styleImage.setImageResource(R.drawable.theme_1);
                break;
            case 2:
                styleImage.setImageResource(R.drawable.theme_2);
                break;
            case 3:
                styleImage.setImageResource(R.drawable.theme_3);
                break;
            case 4:
                styleImage.setImageResource(R.drawable.theme_4);
                break;
            case 5:
                styleImage.setImageResource(R.drawable.theme_5);
                break;
            case 6:
                styleImage.setImageResource(R.drawable.theme_6);
                break;

        }
        currentStyleIcon = v.findViewById(R.id.currentStyle);
        foregroundView = v.findViewById(R.id.foreground);

        // Runs only after currentStyleIcon and foregroundView are found, because updateSelection
        // changes both.
        updateSelection();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView, so the foreground that updateSelection showed on the
        // selected page is hidden again. After a resume, the selected page keeps only
        // currentStyleIcon.
        hideOverlays();
    }

    private void hideOverlays() {
        lockImage.setVisibility(View.GONE);
        foregroundView.setVisibility(View.GONE);
    }

    public void updateSelection() {
        String id = prefs.getString("nowplaying_fragment_id", "timber7");
        // The page is selected when its own number equals the index NavigationHelper gives for the
        // stored id, which is "timber7" if none is stored.
        if (getArguments().getInt("pageNumber") == NavigationHelper.nowPlayingStyleIndex(id)) {
            currentStyleIcon.setVisibility(View.VISIBLE);
            foregroundView.setVisibility(View.VISIBLE);
        } else {
            currentStyleIcon.setVisibility(View.GONE);
            foregroundView.setVisibility(View.GONE);
        }
    }

    private void onStyleClicked() {
        // Pages built in any other mode ignore clicks entirely.
        if (!getArguments().getString("what").equals("style_selector_nowplaying")) return;
        editor = getActivity().getSharedPreferences("fragment_id", Context.MODE_PRIVATE).edit();
        editor.putString("nowplaying_fragment_id", getFragmentId());
        // apply() updates the in-memory preferences at once. The parent's selectSavedPage, reading
        // the same file right after, therefore already sees the new id.
        editor.apply();
        if (getActivity() != null)
            Preferences.getInstance(getActivity()).setNowPlayingTheme(true);
        updateSelection();

        // Close style selector activity
        ((StyleSelectorFragment) getParentFragment()).syncPagerSelection();
    }

    /**
     * Page 0 maps to "timber7" and pages 1 to 6 to "timber1" through "timber6". Any other number
     * also gives "timber7", the same default used wherever the id is read.
     */
    private String getFragmentId() {
        String id;
        switch (getArguments().getInt("pageNumber")) {
            case 0:
                id = "timber7";
                break;
            case 1:
                id = "timber1";
                break;
            case 2:
                id = "timber2";
                break;
            case 3:
                id = "timber3";
                break;
            case 4:
                id = "timber4";
                break;
            case 5:
                id = "timber5";
                break;
            case 6:
                id = "timber6";
                break;
            default:
                id = "timber7";
                break;
        }
        return id;
    }
}
