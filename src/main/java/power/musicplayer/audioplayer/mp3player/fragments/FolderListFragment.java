/*
 * Shows the list of music directories from MusicRepository, with a progress bar until the first
 * result arrives. onCreateView reads the hidden-toolbar flag and then either installs the toolbar
 * with a menu icon or hides it. It then tints the progress bar with the theme accent, attaches an
 * empty DirectoryAdapter and starts the directory load on the io scheduler. A second subscription
 * redraws the first row on HOME_BANNER events while page 2 is current. onDestroyView clears both
 * subscriptions, detaches the adapter and unregisters from the activity.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.Config;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.DirectoryAdapter;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.WrapLinearLayoutManager;

public class FolderListFragment extends BaseFragment implements MainPageListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DirectoryAdapter adapter;
    private boolean hideToolbar = false;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Replaces any arguments already set with a bundle holding only hideToolBar = true, and
     * returns this for chaining, as in new FolderListFragment().withHiddenToolbar().
     */
    public FolderListFragment withHiddenToolbar() {
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("hideToolBar", true);
        setArguments(bundle);
        return this;

    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to the field's current value, false unless set, when the key is absent.
            hideToolbar = arguments.getBoolean("hideToolBar", hideToolbar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);

        // Must run before the toolbar branch below, which reads hideToolbar.
        readArguments();

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if (!hideToolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The home button shows ic_menu instead of the standard up arrow.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.folders);
        } else {
            toolbar.setVisibility(View.GONE);
        }


        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);


        // Tints the progress bar with the accent color that Config holds for the current theme
        // key.
        com.afollestad.appthemeengine.util.TintHelper.setTint(progressBar, Config.accentColor(getActivity(),
                ThemeHelper.getThemeKey(getActivity())
        ), false);


        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));


        // Starts from Collections.emptyList(); loadFolders later hands the loaded directories to
        // setDirectories.
        adapter = new DirectoryAdapter(getActivity(), Collections.emptyList());
        recyclerView.setAdapter(adapter);
        loadFolders();

        ((BaseActivity) getActivity()).addMainPageListener(this);

        subscriptions.add(PlayerState.bannerSubject.
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(banner -> {
                    // Only HOME_BANNER matters, and only while PlayerState.currentPage is 2 and
                    // the list has at least one row; then row 0 alone is rebound.
                    if (banner == BannerType.HOME_BANNER) {
                        if (PlayerState.currentPage == 2 && adapter.getItemCount() > 0)
                            adapter.notifyItemChanged(0);
                    }
                }, e -> {
                    e.printStackTrace();
                }));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the load and banner subscriptions, so neither can touch the views after
        // this point.
        subscriptions.clear();
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeMainPageListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs each time the hint is set to true; a false hint logs nothing.
        if (getUserVisibleHint()) {
            Analytics.logPage(getActivity(), "Folders页面");
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebinds every row once the view created in onCreateView is in place.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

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


    private void loadFolders() {
        Log.e("Directory", "Load directory");

        // On success the directories replace the adapter's list and the progress bar is hidden; on
        // failure only the stack trace is printed and the progress bar stays visible.
        subscriptions.add(MusicRepository.getInstance().getDirectories().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(folders -> {
                    adapter.setDirectories(folders);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }, e -> {
                    e.printStackTrace();
                }));

    }


}
