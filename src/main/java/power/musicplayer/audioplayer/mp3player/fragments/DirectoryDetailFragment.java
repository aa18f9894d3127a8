package power.musicplayer.audioplayer.mp3player.fragments;

import a.b.u;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.loaders.DirectoryLoader;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Shows one directory: a toolbar titled with the directory name, and a FolderSongsFragment for the
 * same id inside R.id.container.
 */
public class DirectoryDetailFragment extends ThemedToolbarFragment {

    Toolbar toolbar;
    /**
     * Stays -1 when h() returns null.
     */
    long directoryId = -1;
    a.b.b.a_2 subscriptions = new a.b.b.a_2();

    public static DirectoryDetailFragment newInstance(long directoryId, boolean animate,
                                                      String transitionName) {
        DirectoryDetailFragment directoryDetailFragment = new DirectoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("directory_id", directoryId);
        args.putBoolean("transition", animate);
        if (animate) {
            args.putString("transition_name", transitionName);
        }
        directoryDetailFragment.g(args);
        return directoryDetailFragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) directoryId = h().getLong("directory_id");

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory_detail, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.tb_toolbar);
        setupActionBar();

        s manager = n();
        // f() looks up the fragment in R.id.container again and, when one is found, runs a second
        // transaction with it. Both places must use the same container id.
        manager.a().
                b(R.id.container, FolderSongsFragment.newInstance(directoryId))
                .b();
        return view;
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        String ateKey = ThemeHelper.getAteKey(k());
        com.afollestad.appthemeengine.a_2.a(this, ateKey);
    }


    @Override
    public void d() {
        super.d();
        Analytics.logPage(k(), "Folder详情页面");
    }

    @Override
    public void f() {
        super.f();
        // Guards against subscriptions being null, since the field is not private or final.
        if (subscriptions != null) {
            subscriptions.c();
        }
        s manager = n();
        Fragment fragmentById = manager.a(R.id.container);
        if (fragmentById != null) {
            manager.a().a(fragmentById).c();
        }

    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        d(true);
    }

    private void setupActionBar() {
        ((AppCompatActivity) k()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) k()).getSupportActionBar();

        // The title lookup and both action-bar flags are applied only when an action bar exists.
        if (actionBar != null) {

            // The title is set later, once the loader returns. Its subscription is kept in
            // subscriptions, which f() clears.
            subscriptions.a(u.b(() -> DirectoryLoader.getDirectory(k(), directoryId))
                    .b(a.b.i.a_2.b())
                    .a(a.b.a.b.a_2.a())
                    .a(directory -> actionBar.a(directory.name),
                            e -> com.google2.a.a.a.a.a.a_2.a(e)));


            actionBar.c(true);
            actionBar.b(true);

        }


    }

}
