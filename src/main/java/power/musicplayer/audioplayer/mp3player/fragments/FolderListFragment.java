package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.e;

import java.util.Collections;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.adapters.DirectoryAdapter;
import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.listeners.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.WrapLinearLayoutManager;

/**
 * Lists directories from MusicRepository, with an optionally hidden toolbar. Row 0 is refreshed on
 * home-banner events while the player is in status 2.
 */
public class FolderListFragment extends BaseFragment implements MainPageListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DirectoryAdapter adapter;
    private boolean hideToolbar = false;

    private a.b.b.a_2 subscriptions = new a.b.b.a_2();

    /**
     * Replaces any earlier arguments with a fresh one-entry Bundle and returns this for chaining.
     */
    public FolderListFragment withHiddenToolbar() {
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("hideToolBar", true);
        g(bundle);
        return this;

    }

    private void readArguments() {
        Bundle arguments = h();
        if (arguments != null) {
            // When the key is missing, the current value (false unless set otherwise) is kept.
            hideToolbar = arguments.getBoolean("hideToolBar", hideToolbar);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);

        // Arguments must be read before the toolbar branch below, which depends on hideToolbar.
        readArguments();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // When hidden, the host's action bar is left as it was and this toolbar is set to GONE.
        if (!hideToolbar) {
            ((AppCompatActivity) k()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) k()).getSupportActionBar();
            actionBar.b(R.drawable.ic_menu);
            actionBar.b(true);
            actionBar.a(R.string.folders);
        } else {
            toolbar.setVisibility(View.GONE);
        }


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        com.afollestad.appthemeengine.c.b_2.a(progressBar, e.e(k(),
                ThemeHelper.getAteKey(k())
        ), false);


        recyclerView.setLayoutManager(new WrapLinearLayoutManager(k()));


        // Starts with an empty list, so the progress bar stays visible until loadFolders delivers
        // directories.
        adapter = new DirectoryAdapter(k(), Collections.emptyList());
        recyclerView.setAdapter(adapter);
        loadFolders();

        ((BaseActivity) k()).addMainPageListener(this);

        subscriptions.a(PlayerState.modeSubject.
                a(a.b.a.b.a_2.a()).
                a(banner -> {
                    if (banner == BannerType.HOME_BANNER) {
                        // The count check keeps notifyItemChanged(0) from running on an empty
                        // adapter.
                        if (PlayerState.playerStatus == 2 && adapter.getItemCount() > 0)
                            adapter.notifyItemChanged(0);
                    }
                }, e -> {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }));

        return view;
    }

    @Override
    public void f() {
        super.f();
        subscriptions.c();
        recyclerView.setAdapter(null);
        ((BaseActivity) k()).removeMainPageListener(this);
    }

    @Override
    public void f(boolean isVisibleToUser) {
        super.f(isVisibleToUser);
        if (u()) {
            Analytics.logPage(k(), "Folders页面");
        }

    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(k());
        boolean isDarkTheme = prefs.getBoolean("dark_theme", false);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onServiceReady() {

    }


    private void loadFolders() {
        Log.e("Directory", "Load directory");

        subscriptions.a(MusicRepository.getInstance().getDirectories().
                b(a.b.i.a_2.b()).
                a(a.b.a.b.a_2.a()).
                a(folders -> {
                    adapter.setDirectories(folders);
                    adapter.notifyDataSetChanged();
                    // The progress bar is hidden only on success; after an error it stays visible.
                    progressBar.setVisibility(View.GONE);
                }, e -> {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }));

    }


}
