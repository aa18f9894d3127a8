/*
 * Browses one folder of the device storage and lists its visible subfolders and audio files, with
 * folders first. loadFiles() scans on a new thread and posts each result list through
 * FileListHandler to the main thread. There the handler swaps in the list, hands it to
 * DirectoryAdapter and stops the pull-to-refresh spinner. A scan can post twice: first the sorted
 * entries, then, if any folder was found, copies that carry each folder's subfolder and song
 * counts. The loaded flag, set when the view is built and cleared when it is destroyed, decides
 * whether the handler also notifies the adapter; onDestroyView() disposes the subscription that
 * holds the scan.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.Config;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.data.RecentMediaStorage;
import power.musicplayer.audioplayer.mp3player.directory.DirectoryAdapter;
import power.musicplayer.audioplayer.mp3player.directory.DirectoryItem;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.MusicUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Arguments come from newInstance(). The scan starts in onCreate(), so it can run before the view
 * exists, and pull-to-refresh reruns it through onRefresh().
 */
public class FolderFragment extends LifecycleAwareFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The path currently being browsed.
     */
    private String path;
    /**
     * The adapter for the list.
     */
    private DirectoryAdapter fileAdapter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Latest list delivered by the handler. It is null until the first message, and onCreate()
     * checks it so a scan starts only when no list is held yet.
     */
    private List<DirectoryItem> files;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment, and it keeps only a weak reference back.
     */
    private final FileListHandler handler = new FileListHandler(this);
    /**
     * Set only after a view was built for a non-empty path, and reset in onDestroyView(). The handler notifies
     * the adapter only while it is true.
     */
    private boolean loaded;
    /**
     * Holds the scan's subscription so onDestroyView() can dispose it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read from the "sendPV" argument written by newInstance().
     */
    private boolean sendPageView;

    /**
     * The "path" and "sendPV" keys written here are the ones onCreate() reads back.
     */
    public static FolderFragment newInstance(String path, boolean sendPageView) {
        FolderFragment fragment = new FolderFragment();

        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("sendPV", sendPageView);
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.getThemeKey(AppContext.getInstance().getContext());
        Bundle arguments = getArguments();
        if (arguments != null) {
            path = arguments.getString("path");
            sendPageView = arguments.getBoolean("sendPV");
            if (!TextUtils.isEmpty(path)) {
                // Turns the argument into an absolute path, so the later equals() check against
                // the external storage root compares paths in the same form.
                path = new File(path).getAbsolutePath();
            }
        }

        // The adapter is created before the scan below, so the handler has an adapter to fill when
        // the first list arrives.
        fileAdapter = new DirectoryAdapter(getActivity());

        // Starts the scan before any view exists; its results wait in files and the adapter until
        // the RecyclerView attaches.
        if (files == null) loadFiles();
    }

    public void onStart() {
        super.onStart();
        if (sendPageView) {
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_refresh, container, false);

        // With no path there is nothing to browse, so the fragment backs out and returns the bare
        // layout without wiring it; loaded stays false.
        if (TextUtils.isEmpty(path)) {
            getActivity().onBackPressed();
        } else {
            swipeLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
            swipeLayout.setEnabled(true);
            swipeLayout.setOnRefreshListener(this);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(fileAdapter);

            final Toolbar toolbar = rootView.findViewById(R.id.tb_toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            FragmentActivity activity = getActivity();
            String themeKey = ThemeHelper.getThemeKey(activity);
            // -1 is the int form of opaque white; with a white primary colour the subtitle is
            // wrapped in a font tag that uses the secondary text colour.
            if (Config.primaryColor(getActivity(), themeKey) == -1) {
                // toHexString gives eight hex digits for an opaque colour, and substring(2) drops
                // the alpha pair. For example, 0xFF757575 becomes "ff757575" and then "757575".
                supportActionBar.setSubtitle(Html.fromHtml("<font color='#" + Integer.toHexString(Config.textColorSecondary(activity, themeKey)).substring(2) + "'>" + path + "</font>"));
            } else {
                supportActionBar.setSubtitle(path);
            }
            // The storage root gets a fixed title; any other folder takes its title from
            // AppUtils.getPathSubtitle(path).
            if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                supportActionBar.setTitle(R.string.storage);
            } else {
                supportActionBar.setTitle(AppUtils.getPathSubtitle(path));
            }
            setHasOptionsMenu(true);
            // From here on the handler may call notifyDataSetChanged().
            loaded = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        com.afollestad.appthemeengine.ATE.apply(view, ThemeHelper.getThemeKey(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events are ignored while isAlive() is false.
        if (!isAlive()) return false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button acts as back unless the fragment is stopped; in both cases the
                // item is still passed to super.
                if (!isStopped())
                    getActivity().onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeLayout != null) {
            // Stops a spinner that may still be running if a scan had not finished before the
            // pause.
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposes the scan's subscription. Any message already posted can still arrive, and if it
        // passes the isAlive() check, the handler sets the data without notifying the adapter
        // because loaded is now false.
        disposables.clear();
        loaded = false;
        if (swipeLayout != null) {
            // Drops the fragment as refresh listener before the layout reference is released.
            swipeLayout.setOnRefreshListener(null);
        }
        swipeLayout = null;
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // The spinner started by the swipe is stopped by the handler when this scan's first list
        // arrives.
        loadFiles();
    }

    /**
     * Static and holding a weak reference, so a queued message does not keep a destroyed fragment
     * reachable.
     */
    private static final class FileListHandler extends android.os.Handler {

        private WeakReference<FolderFragment> fragmentRef;

        public FileListHandler(FolderFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) return;
            FolderFragment fragment = fragmentRef.get();
            // Messages for a fragment that was collected, or whose isAlive() is false, are
            // dropped.
            if (fragment == null || !fragment.isAlive()) return;

            if (msg.obj != null) {
                // Each message replaces the whole list, so a scan's second list, the one with
                // counts, overwrites its first.
                fragment.files = (List<DirectoryItem>) msg.obj;
                fragment.fileAdapter.setDirectories(fragment.files);
                if (fragment.loaded)
                    fragment.fileAdapter.notifyDataSetChanged();

                if (fragment.swipeLayout != null && fragment.swipeLayout.isRefreshing()) {
                    fragment.swipeLayout.setRefreshing(false);
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Load the list of files.
     */
    private void loadFiles() {
        // The scan body runs on a fresh thread and reaches the UI only through handler messages;
        // observeOn affects only the empty completion callback and the error callback.
        disposables.add(Completable.fromAction(() -> {
            // With no path, the scan ends without posting and the current list stays in place.
            if (path == null) return;
            File root = new File(path);
            // Keeps folders whose name does not start with a dot, and files whose names
            // MusicUtils.isAudioFile accepts; a folder named ".thumbnails" is skipped.
            File[] rawFiles = root.listFiles(
                    new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory()
                                    ? !pathname.getName().startsWith(".")
                                    : MusicUtils.isAudioFile(pathname.getName());
                        }
                    });

            // listFiles returns null when the path is not a directory or cannot be read; that case
            // still posts a list, an empty one.
            if (rawFiles == null) {
                // The empty list is important to clear the current files when you enter an
                // empty directory.
                handler.obtainMessage(0, new ArrayList<DirectoryItem>(0)).sendToTarget();
            } else {
                // Each audio file gets its stored recent-play data, looked up by absolute path.
                RecentMediaStorage storage = new RecentMediaStorage(AppContext.getInstance().getContext());
                List<DirectoryItem> files = new ArrayList<>(rawFiles.length);
                boolean hasFolder = false;
                for (File f : rawFiles) {
                    // Entries that vanished between the listing and this loop are left out.
                    if (f.exists()) {
                        DirectoryItem item = new DirectoryItem();
                        item.path = f.getAbsolutePath();
                        item.name = f.getName();
                        item.isDirectory = f.isDirectory();

                        if (item.isDirectory) {
                            // Notes that at least one folder exists, which decides whether the
                            // counting pass runs.
                            hasFolder = true;
                        } else {
                            if (MusicUtils.isAudioFile(item.name)) {
                                item.isMediaFile = true;
                                item.dbBean = storage.getRecent(item.path);
                            }
                        }
                        files.add(item);
                    }
                }
                // Folders sort before files. Within each group, names compare lower-cased in the
                // English locale, and names that are equal once lower-cased fall back to
                // case-sensitive order. For example, "b.mp3", "A.mp3" and folder "Music" sort as
                // Music, A.mp3, b.mp3.
                Collections.sort(files, new Comparator<DirectoryItem>() {
                    @Override
                    public int compare(DirectoryItem o1, DirectoryItem o2) {
                        if (o1.isDirectory && !o2.isDirectory) {
                            return -1;
                        } else if (!o1.isDirectory && o2.isDirectory) {
                            return 1;
                        }
                        String name1 = o1.name;
                        String name2 = o2.name;
                        if (o1.name != null) {
                            name1 = o1.name.toLowerCase(Locale.ENGLISH);
                        }
                        if (o2.name != null) {
                            name2 = o2.name.toLowerCase(Locale.ENGLISH);
                        }
                        if (!name1.equals(name2)) {
                            return name1.compareTo(name2);
                        } else {
                            if (o1.name == null) return -1;
                            return o1.name.compareTo(o2.name);
                        }
                    }
                });
                // The sorted list is posted before counting, so the folder contents show without
                // waiting for one directory listing per subfolder.
                handler.obtainMessage(0, files).sendToTarget();

                // Second pass: count the sub folders and songs of each folder.
                if (hasFolder) {
                    // Counts are written into the objects copy() returns, collected in a new list,
                    // rather than into the items the first message handed to the adapter.
                    List<DirectoryItem> totalList = new ArrayList<>(files.size());
                    for (DirectoryItem item : files) {
                        DirectoryItem directoryItem = item.copy();
                        totalList.add(directoryItem);
                        if (directoryItem.isDirectory) {
                            directoryItem.subFolderCount = 0;
                            directoryItem.mediaFileCount = 0;
                            directoryItem.isEmpty = true;
                            File[] children = new File(directoryItem.path).listFiles();
                            // A folder whose listing is null or empty keeps isEmpty true and both
                            // counts at zero; its copy is already in totalList, so continue does
                            // not lose it.
                            if (children == null || children.length == 0) continue;
                            directoryItem.isEmpty = false;
                            for (File f : children) {
                                // Hidden entries are not counted but still make the folder
                                // non-empty: a folder holding only ".nomedia" ends with isEmpty
                                // false and both counts 0.
                                if (!f.getName().startsWith(".") && f.exists()) {
                                    if (f.isDirectory()) {
                                        directoryItem.subFolderCount++;
                                    } else {
                                        if (MusicUtils.isAudioFile(f.getName())) {
                                            directoryItem.mediaFileCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A scan that found no folders posts only the first list.
                    handler.obtainMessage(0, totalList).sendToTarget();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> {
                    // Scan errors are only printed.
                    e.printStackTrace();
                }));
    }

}
