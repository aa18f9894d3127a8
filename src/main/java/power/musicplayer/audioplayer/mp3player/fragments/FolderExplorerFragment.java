/*
 * Lists storage roots in a RecyclerView and passes the tapped root's path to
 * MainActivity.openPath. Internal storage always comes first, followed by each reported SD card
 * path that exists on disk. loadFolders builds this list on a new thread and posts it to the
 * handler made in onCreate. The handler then replaces the folders field, notifies the adapter when
 * a view exists, and stops the swipe spinner. The adapter is created once in onCreate, survives
 * view re-creation, and reads the folders field directly, so it shows no rows until the first
 * result arrives.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.StorageUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class FolderExplorerFragment extends LifecycleAwareFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Theme text colours, read once in onCreate and applied by every FolderViewHolder to the name
     * and count views.
     */
    private int primaryColor;
    private int secondaryColor;
    /**
     * True from the end of onCreateView until onDestroyView; the handler checks it before
     * notifying the adapter.
     */
    private boolean viewCreated;
    private Handler handler;

    private ActionBar actionBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced as a whole by each load result. It is null until the first load finishes, and
     * getItemCount reports 0 rows while it is null.
     */
    private List<FolderItem> folders;
    private FolderAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler uses the looper of the thread running this method, so folders and the
        // adapter change only on that thread. Results arriving after isAlive() turns false, or
        // with a null list, are dropped.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!isAlive()) return;
                super.handleMessage(msg);
                if (msg.obj != null) {
                    folders = (List<FolderItem>) msg.obj;
                    if (viewCreated) adapter.notifyDataSetChanged();
                    if (refreshLayout != null && refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }
            }
        };

        // Both colours come from the same theme key, so name and count text match the current
        // theme.
        String theme = ThemeHelper.getThemeKey(AppContext.getInstance().getContext());
        primaryColor = Config.textColorPrimary(AppContext.getInstance().getContext(), theme);
        secondaryColor = Config.textColorSecondary(AppContext.getInstance().getContext(), theme);
        adapter = new FolderAdapter();

        // The first load starts before any view exists. If it finishes before onCreateView,
        // viewCreated is false and the list is only stored, and the adapter reads it once the
        // RecyclerView is attached.
        if (folders == null) {
            loadFolders();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        refreshLayout = v.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView rv = v.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(AppContext.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
        // The same adapter instance is attached on every view creation, so rows loaded earlier
        // show at once.
        rv.setAdapter(adapter);

        Toolbar toolbar = v.findViewById(R.id.tb_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.directories);

        setHasOptionsMenu(true);
        // Set last, after the adapter is attached, so the handler notifies only an adapter that is
        // bound to this view.
        viewCreated = true;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        com.afollestad.appthemeengine.ATE.apply(view, ThemeHelper.getThemeKey(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // These items come from the activity's menu and are hidden on this screen; removeItem does
        // nothing when the item is absent.
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAlive()) return false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Back is pressed only when isStopped() is false; the item still goes on to
                // super.onOptionsItemSelected.
                if (!isStopped()) getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshLayout is null once the view is destroyed, so pausing without a view skips this
        // block.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing these before super.onDestroyView() stops a late handler message from notifying the adapter
        // or touching the old refresh layout.
        viewCreated = false;
        refreshLayout = null;

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadFolders();
    }

    private void loadFolders() {
        // The title is resolved on the calling thread, before the worker starts, so the worker
        // only needs the finished string.
        final String internalTitle=getString(R.string.internal_sd);

        new Thread(new Runnable() {
            public void run() {
                ArrayList<String> sdCards = StorageUtils.getSdCardPaths();
                // Sized for every SD card path plus the internal storage entry.
                ArrayList<FolderItem> list = new ArrayList<>(sdCards.size() + 1);
                // The internal entry is always row 0, and its false isSdCard flag selects the
                // plain folder icon.
                list.add(new FolderItem(StorageUtils.internalStoragePath, internalTitle, false));

                for (String path : sdCards) {
                    // Null paths, and paths listed but missing on disk (for example a card that
                    // has been removed), are left out.
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            list.add(new FolderItem(path, AppUtils.getDisplayName(path, path), true));
                        }
                    }
                }

                // The what value 0 is not checked by the handler; only the list in obj is used.
                handler.obtainMessage(0, list).sendToTarget();
            }
        }).start();
    }

    /**
     * One row: the path handed to openPath, the shown name, and whether to use the SD card icon.
     */
    private class FolderItem {
        private String path;
        private String name;
        private boolean isSdCard;

        private FolderItem(String path, String name, boolean isSdCard) {
            this.path = path;
            this.name = name;
            this.isSdCard = isSdCard;
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView countView;
        final ImageView iconView;

        FolderViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.name);
            countView = view.findViewById(R.id.count);
            iconView = view.findViewById(R.id.icon);

            // The colours are set in onCreate() before the adapter exists, so every holder gets them.
            nameView.setTextColor(primaryColor);
            countView.setTextColor(secondaryColor);
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        FolderAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_explorer, parent, false);

            return new FolderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            // position indexes the current folders list, whose size getItemCount reported.
            FolderItem item = folders.get(position);

            FolderViewHolder holder = (FolderViewHolder) h;
            holder.nameView.setText(item.name);
            // Storage rows show no count, so the count line is hidden.
            holder.countView.setVisibility(View.GONE);
            holder.iconView.setImageResource(item.isSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder);

            // The item is stored on the row view so the shared click listener can find which path
            // was tapped.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return folders != null ? folders.size() : 0;
        }

        @Override
        public void onClick(View v) {
            // Clicks after the fragment is no longer alive, or on a view with no FolderItem tag,
            // are ignored.
            if (!isAlive() || !(v.getTag() instanceof FolderItem)) return;

            FolderItem item = (FolderItem) v.getTag();
            ((MainActivity) getActivity()).openPath(item.path);
        }
    }
}
