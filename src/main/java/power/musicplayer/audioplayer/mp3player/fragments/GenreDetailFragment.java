/*
 * Shows one genre as a page with a collapsing toolbar and a song list. The header art is loaded
 * with Glide from the album art URI of the genre's albumId. A GenreSongsFragment for the genre's
 * id goes into the container as a child fragment. The Genre arrives serialized in the arguments,
 * with an optional shared-element transition name for the header image. onCreateView() wires the
 * app bar offset listener, toolbar, art and child fragment, and onDestroyView() removes the child
 * and the listener again.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.StatusBarUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class GenreDetailFragment extends ThemedToolbarFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Argument key for the serialized Genre; newInstance() writes it and onCreate() reads it.
     */
    public static String ARG_GENRE = "GenreArg";
    Toolbar toolbar;
    ImageView artImage;
    AppBarLayout appBar;
    AsyncTask loadTask = null;
    boolean artLoaded = false;
    boolean collapsed = false;
    boolean titleSet = false;
    /**
     * Last offset reported by the app bar; 0 means fully expanded.
     */
    int verticalOffset = 0;
    private Genre genre;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static GenreDetailFragment newInstance(Genre genre, boolean shouldAnimateImage, String transitionName) {
        GenreDetailFragment fragment = new GenreDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_GENRE, genre);
        args.putBoolean("transition", shouldAnimateImage);
        // The transition name is stored only when animation is requested, and onCreateView() reads
        // it only in that case.
        if (shouldAnimateImage) {
            args.putString("transition_name", transitionName);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The genre's id selects the songs and its albumId the header
            // art.
            genre = (Genre) getArguments().getSerializable(ARG_GENRE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        artImage = view.findViewById(R.id.artist_art);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        appBar = view.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        toolbar = view.findViewById(R.id.toolbar);
        if (getArguments().getBoolean("transition")) {
            // setTransitionName exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                artImage.setTransitionName(getArguments().getString("transition_name"));
            }
        }
        setUpToolbar();
        // Passing true makes this first call set the title and start the art request.
        loadArt(true);
        // replace() swaps out whatever fragment already sits in R.id.container, so the page holds
        // one song list.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, GenreSongsFragment.newInstance(genre.id))
                .commit();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a page view each time the fragment starts.
        Analytics.logPage(getActivity(),"Genres详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit() would throw.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        appBar.removeOnOffsetChangedListener(this);
        AppUtils.cancelTask(loadTask);
        loadTask = null;
    }

    private void setUpToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The action bar's own title is hidden; the genre name is set on the collapsing toolbar
        // instead.
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void loadArt(boolean loadDefaultImage) {
        // loadArt() acts only while titleSet is false and sets it after running for any genre not
        // named "<unknown>", so later calls do nothing.
        if (!titleSet) {
            // The same drawable is passed to placeholder(error) and error(error), and the failure callback sets
            // it on artImage as well.
            if (loadDefaultImage) {
                collapsingToolbar.setTitle(genre.name);
                // The fallback image comes from AppUtils.getDefaultArtRes.
                Drawable error = android.support.v4.content.ContextCompat.getDrawable(getActivity(), AppUtils.getDefaultArtRes(getActivity(), true));
                Glide.with(getActivity())
                        .load(AppUtils.getAlbumArtUri(genre.albumId))
                        .asBitmap()
                        .placeholder(error)
                        .error(error)
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                artImage.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                artImage.setImageDrawable(error);
                            }
                        });
            }
            // A genre named "<unknown>" leaves titleSet false, so a later call with true sets the
            // title and requests the art again.
            if (!"<unknown>".equals(genre.name))
                titleSet = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is made transparent so the header art shows behind it.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // A toolbarColor of -1 leaves the scrim and the status bar alone; any other value colours
        // both.
        if (toolbarColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(toolbarColor);
            String themeKey = ThemeHelper.getThemeKey(getActivity());
            StatusBarUtils.applyStatusBarColors(getActivity(), themeKey, toolbarColor);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // When the bar is back at fully expanded after being marked collapsed, the flag resets and
        // loadArt(false) runs; that call sets no title and loads no image but may set titleSet.
        if (this.verticalOffset == 0 && collapsed) {
            collapsed = false;
            loadArt(false);
        }
    }
}
