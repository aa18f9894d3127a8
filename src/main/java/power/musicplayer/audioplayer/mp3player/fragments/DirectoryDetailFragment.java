/*
 * Hosts a toolbar titled with a directory's name and a child FolderSongsFragment created with the
 * same directoryId. onCreateView installs the toolbar as the action bar, starts an io-thread
 * DirectoryLoader call whose result sets the title, and commits the child into R.id.container.
 * onViewCreated applies the app theme engine to the fragment. onDestroyView clears the title
 * subscription and removes the child fragment.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import io.reactivex.Single;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.loaders.DirectoryLoader;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class DirectoryDetailFragment extends ThemedToolbarFragment {

    Toolbar toolbar;
    /**
     * Stays -1 when getArguments() returns null.
     */
    long directoryId = -1;
    CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * The arguments match AlbumDetailFragment.newInstance; transition_name is stored only when
     * animate is true.
     */
    public static DirectoryDetailFragment newInstance(long directoryId, boolean animate,
                                                      String transitionName) {
        DirectoryDetailFragment directoryDetailFragment = new DirectoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("directory_id", directoryId);
        args.putBoolean("transition", animate);
        if (animate) {
            args.putString("transition_name", transitionName);
        }
        directoryDetailFragment.setArguments(args);
        return directoryDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when directory_id is absent from a non-null bundle.
        if (getArguments() != null) directoryId = getArguments().getLong("directory_id");

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory_detail, container, false);

        toolbar = view.findViewById(R.id.tb_toolbar);
        // The toolbar must be bound before this call, which installs it as the action bar.
        setupActionBar();

        // The child manager keeps the nested fragment scoped to this fragment rather than to the
        // activity.
        FragmentManager manager = getChildFragmentManager();
        // onDestroyView() looks up the fragment in R.id.container again and, when one is found, runs a second
        // transaction with it. Both places must use the same container id.
        manager.beginTransaction().
                replace(R.id.container, FolderSongsFragment.newInstance(directoryId))
                .commit();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String ateKey = ThemeHelper.getThemeKey(getActivity());
        // Applies the current theme key to this fragment once its view exists.
        com.afollestad.appthemeengine.ATE.apply(this, ateKey);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to this screen sends the fixed page name to
        // Analytics.logPage again.
        Analytics.logPage(getActivity(), "Folder详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.clear();
        }
        FragmentManager manager = getChildFragmentManager();
        Fragment fragmentById = manager.findFragmentById(R.id.container);
        if (fragmentById != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit() would throw IllegalStateException.
            manager.beginTransaction().remove(fragmentById).commitAllowingStateLoss();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for this fragment's options menu callbacks to be invoked.
        setHasOptionsMenu(true);
    }

    private void setupActionBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // getSupportActionBar() can return null; then no title load starts and the display options
        // stay as they were.
        if (actionBar != null) {

            // The title is set later, once the loader returns. Its subscription is kept in
            // subscriptions, which onDestroyView() clears.
            subscriptions.add(Single.fromCallable(() -> DirectoryLoader.getDirectory(getActivity(), directoryId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(directory -> actionBar.setTitle(directory.name),
                            e -> e.printStackTrace()));


            // The title is shown at once, with whatever text the bar already has, until the
            // loader's result replaces it.
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }


    }

}
