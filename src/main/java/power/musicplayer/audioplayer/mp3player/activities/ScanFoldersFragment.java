/*
 * Shows the library folders as a checklist for choosing which ones to scan. The starting selection
 * leaves unchecked either the paths pending in PlayerState.uncheckedFolderPaths, when an earlier
 * pick has not yet been applied, or otherwise the stored excluded folders. The OK button stores
 * the unchecked paths back in PlayerState.uncheckedFolderPaths and returns the checked ones as the
 * "ScanFolders" result extra, which ScanActivity reads. A select-all row toggles every item, and
 * its icon shows whether all items are checked.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Stream;
import com.jakewharton.rxbinding2.view.RxView;
import com.afollestad.appthemeengine.Config;

import ezy.ui.view.RoundButton;

import java.util.List;
import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.adapters.ScanFoldersAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class ScanFoldersFragment extends Fragment {
  @BindView(R.id.folder_recycler_view)
  RecyclerView folderRecyclerView;
  @BindView(R.id.button_ok)
  RoundButton okButton;
  @BindView(R.id.iv_selection)
  ImageView selectAllImageView;
  @BindView(R.id.song_title)
  TextView selectAllTitle;
  @BindView(R.id.select_all)
  View selectAllView;
  @BindView(R.id.waiting_progress)
  ProgressBar waitingProgress;

  private Activity activity;
  private ScanFoldersAdapter folderAdapter;
  private Drawable uncheckedIcon;
  private Drawable checkedIcon;
  /**
   * True when every listed folder is checked; recomputed after each adapter change and flipped by
   * the select-all row.
   */
  private boolean allSelected;
  private Unbinder unbinder;
  private CompositeDisposable disposables = new CompositeDisposable();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = getActivity();
    // The icons are loaded here, before onCreateView, because initViews hands them to the adapter.
    checkedIcon = ContextCompat.getDrawable(context, R.drawable.ic_playlist_add_checked);
    uncheckedIcon = ContextCompat.getDrawable(context, R.drawable.ic_playlist_add_unchecked);
    // Only the unchecked icon is tinted with the theme's icon colour.
    uncheckedIcon.setColorFilter(Config.iconColor(context, ThemeHelper.getThemeKey(context)), PorterDuff.Mode.SRC_ATOP);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view  = inflater.inflate(R.layout.fragment_scan_folder_selection, container, false);
    unbinder = ButterKnife.bind(this, view);

    initViews();

    return view;
  }

  private void initViews() {
    com.afollestad.appthemeengine.util.TintHelper.setTint(waitingProgress, Config.accentColor(activity, ThemeHelper.getThemeKey(activity)), false);
    int titleColor = Config.textColorPrimary(activity, ThemeHelper.getThemeKey(activity));
    selectAllTitle.setTextColor(titleColor);
    // Hidden until the folders and exclusions are loaded, since its click listener is set only in
    // onFoldersLoaded.
    selectAllView.setVisibility(View.INVISIBLE);
    // Setup Finish button
    disposables.add(RxView.clicks(okButton)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe((click) -> {
          confirmSelection();
        }, throwable -> throwable.printStackTrace()));
    // Setup recycler view for scans folders
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
        LinearLayoutManager.VERTICAL, false);
    folderRecyclerView.setLayoutManager(layoutManager);
    folderAdapter = new ScanFoldersAdapter(checkedIcon, uncheckedIcon, () -> {
      // Runs after each selection change in the adapter; for example, 3 of 4 checked gives false.
      // An empty list gives 0 == 0, so the icon shows checked.
      allSelected = (folderAdapter.getSelectedPaths().size() == folderAdapter.getItemCount());
      updateSelectAllIcon();
    });
    folderRecyclerView.setAdapter(folderAdapter);
    loadFolders();
  }

  private void updateSelectAllIcon() {
    if (allSelected) {
      selectAllImageView.setImageDrawable(checkedIcon);
    } else {
      selectAllImageView.setImageDrawable(uncheckedIcon);
    }
  }

  // load the list of folders, then deselect the excluded ones
  private void loadFolders() {
    Log.e("ScanFoldersFragment", "Load folders");
    disposables.add(MusicRepository.getInstance().getFolders()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(folders -> {
          folderAdapter.setFolders(folders);
          // A pick made earlier and not yet applied takes precedence over the stored exclusions,
          // so reopening the picker shows that pick again.
          if (PlayerState.uncheckedFolderPaths != null) {
            onFoldersLoaded(PlayerState.uncheckedFolderPaths);
          } else {
            // Nested in the first callback so that setFolders has already run when the exclusions
            // reach the adapter.
            disposables.add(MusicRepository.getInstance().getExcludedFolders()
                .map((excludedFolders) -> {
                  return Stream.of(excludedFolders)
                      .mapIndexed((index, folder) -> folder.path)
                      .toList();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(excludedPaths -> {
                  onFoldersLoaded(excludedPaths);
                }, throwable -> {
                  throwable.printStackTrace();
                }));
          }
        }, throwable -> {
          throwable.printStackTrace();
        }));
  }

  private void onFoldersLoaded(List<String> excludedPaths) {
    folderAdapter.removeSelected(excludedPaths);
    allSelected = (folderAdapter.getSelectedPaths().size() == folderAdapter.getItemCount());
    updateSelectAllIcon();
    // The listener is set only now, so select-all cannot act before the initial selection is in
    // place.
    selectAllView.setOnClickListener(view -> {
      allSelected = !allSelected;
      folderAdapter.selectAll(allSelected);
      updateSelectAllIcon();
    });
    selectAllView.setVisibility(View.VISIBLE);
    waitingProgress.setVisibility(View.GONE);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Disposed before unbinding so that pending loads do not deliver into views that are being
    // released.
    disposables.dispose();
    unbinder.unbind();
  }

  public void confirmSelection() {
    // A throttled click can arrive after the fragment is detached; isAdded skips it in that case.
    if (isAdded()) {
      // Shared static state, read by ScanActivity.saveScanSettings and cleared there or in
      // ScanActivity.onDestroy.
      PlayerState.uncheckedFolderPaths = folderAdapter.getUnselectedPaths();
      Intent intent = new Intent();
      intent.putStringArrayListExtra("ScanFolders", folderAdapter.getSelectedPaths());
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    }
  }
}
