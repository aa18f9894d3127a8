/*
 * Runs a library scan. On creation it loads the library folders minus the excluded ones, though
 * the user may instead pick folders in ScanFoldersActivity, whose result replaces scanFolders.
 * Scan lists the audio files directly inside each chosen folder plus the paths MediaStore already
 * knows, both on an io thread, and hands the pair to MediaScanner, whose callbacks update the
 * progress text and finally show how many files were found. On finish the two short-file options
 * are saved and sent through PlayerState.toggleSubject, and any folder selection left in
 * PlayerState.uncheckedFolderPaths is written to the excluded-folder store. While a scan runs,
 * Back and Up both ask before leaving.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import io.reactivex.Observable;
import io.reactivex.Single;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.MaterialDialog;

import ezy.ui.view.RoundButton;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.models.ExcludedFolder;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.folder.FolderItem;
import power.musicplayer.audioplayer.mp3player.provider.ExcludedFolderStore;
import power.musicplayer.audioplayer.mp3player.scan.MediaScanner;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.MusicUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class ScanActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {
  @BindView(R.id.scan_background) ImageView scanBackground;
  @BindView(R.id.scan_radar) ImageView scanRadarView;
  @BindView(R.id.scan_complete_imageview) ImageView scanComplete;
  @BindView(R.id.scan_button) RoundButton scanButton;
  @BindView(R.id.textView) TextView folderTextView;
  @BindView(R.id.ignore_short_song_checkbox) CheckBox ignoreShortSongCheckbox;
  @BindView(R.id.ignore_short_file_checkbox) CheckBox ignoreShortFileCheckbox;
  @BindView(R.id.scan_progress) TextView progressTextView;
  @BindView(R.id.scan_progress_textview) TextView processingFileTextView;

  /**
   * Loaded only when a scan starts and null before that, which onResume and onPause check for.
   */
  private Animation rotateAnimation;
  /**
   * Null until processFolders delivers its file lists; onBackPressed treats null as no scan having
   * started.
   */
  private MediaScanner scanTask;

  /**
   * Holds the folder load, file listing and background save subscriptions; disposed in onDestroy
   * or when leaving through the exit dialog.
   */
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * The same list object is kept for the life of the screen and only refilled, so startScan can
   * test this.scanFolders while holding the argument it was passed.
   */
  private List<String> scanFolders = new ArrayList<>();
  /** Set once loadExistingFiles has delivered the library folders, so a later Scan need not wait. */
  private boolean foldersLoaded;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan);
    if (ConfigUtils.needsConfig(this)) {
      applyConfig(this);
    }
    ButterKnife.bind(this);

    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.scan_library);

    // Underlines the folder text, which opens the folder picker when tapped.
    folderTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    int highlightColor = Config.textColorPrimary(this, ThemeHelper.getThemeKey(this));
    ignoreShortFileCheckbox.setTextColor(highlightColor);
    ignoreShortSongCheckbox.setTextColor(highlightColor);
    processingFileTextView.setTextColor(highlightColor);
    com.afollestad.appthemeengine.util.TintHelper.setTint(ignoreShortFileCheckbox, Config.accentColor(this, ThemeHelper.getThemeKey(this)), false);
    com.afollestad.appthemeengine.util.TintHelper.setTint(ignoreShortSongCheckbox, Config.accentColor(this, ThemeHelper.getThemeKey(this)), false);
    // Checkboxes start from the saved preferences; changes are written back only after a scan
    // completes, in saveScanSettings.
    ignoreShortSongCheckbox.setChecked(Preferences.getInstance(this).isIgnoreShortSong());
    ignoreShortFileCheckbox.setChecked(Preferences.getInstance(this).isIgnoreShortFile());

    // Called last, after the views are bound, because its result handler reads
    // processingFileTextView.
    loadExistingFiles();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Analytics.logPage(this, "Scan Music页面");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing first stops pending folder loads and file listings from calling back into a
    // destroyed screen.
    disposables.dispose();
    // A scan still running stops with the screen, so its callbacks no longer reach it.
    if (scanTask != null) {
      scanTask.cancel();
    }
    MusicRepository.getInstance().release();
    // Drops any folder pick not yet applied, so the next visit to the picker starts from the
    // stored excluded folders.
    PlayerState.uncheckedFolderPaths = null;
  }

  private void loadExistingFiles() {
    // zip pairs the two repository emissions one to one and keeps each folder whose path is not
    // excluded; for example, folders /a, /b and /c with /b excluded give [/a, /c].
    disposables.add(Observable.zip(
        MusicRepository.getInstance().getFolders(),
        MusicRepository.getInstance().getExcludedFolders(),
        (folders, excludedFolders) -> {
          List<String> excludedPaths = Stream.of(excludedFolders)
              .mapIndexed((index, folder) -> folder.path).toList();
          List<String> result = new ArrayList<>();
          for (FolderItem folder: folders) {
            if (excludedPaths.contains(folder.path) == false) {
              result.add(folder.path);
            }
          }
          return result;
        })
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(folders -> {
      foldersLoaded = true;
      // A folder choice returned from ScanFoldersActivity before this arrives has already filled
      // scanFolders, and it is kept rather than overwritten.
      if (scanFolders.size() <= 0) {
        this.scanFolders.addAll(folders);
        // The processing text becomes visible only once startScan has run, so this branch covers a
        // Scan press that came before the folders and is waiting for them.
        if (processingFileTextView.isShown()) {
          processFolders(scanFolders);
        }
      }
    }, throwable -> {
      throwable.printStackTrace();
    }));
  }

  @Override
  public int getActivityTheme() {
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false)) {
      return R.style.AppThemeDark;
    }
    return R.style.AppThemeLight;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onBackPressed() {
    // Back leaves at once when no scan was started or when the scan has finished.
    if (scanTask == null || scanTask.isFinished()) {
      super.onBackPressed();
    } else {
      showExitDialog();
    }
  }

  private void showExitDialog() {
    new MaterialDialog.Builder(this)
        .title(R.string.exit_scan)
        .positiveText(R.string.exit)
        .negativeText(R.string.dialog_cancel)
        .onPositive((dialog, which) -> {
          // The running scan and all pending subscriptions are stopped before the screen closes.
          scanTask.cancel();
          disposables.dispose();
          finish();
        })
        .show();
  }

  private void startScanAnimation() {
    // Each scan loads a fresh animation, and the field lets onResume and onPause restart and
    // cancel it when the screen goes to the background.
    rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate);
    scanRadarView.startAnimation(rotateAnimation);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (rotateAnimation != null) {
      rotateAnimation.start();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (rotateAnimation != null) {
      rotateAnimation.cancel();
    }
  }

  @OnClick(R.id.textView)
  public void showFolders(View view) {
    Intent intent = new Intent(this, ScanFoldersActivity.class);
    // Request code 1000 is matched in onActivityResult.
    startActivityForResult(intent, 1000);
  }

  @OnClick(R.id.scan_button)
  public void onScanClicked(View view) {
    // Passes the shared scanFolders list itself, which the check in startScan relies on.
    startScan(scanFolders);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled pick, or any other request, leaves scanFolders unchanged.
    if (requestCode == 1000 && resultCode == RESULT_OK) {
      ArrayList<String> scanFolders = data.getStringArrayListExtra("ScanFolders");
      // Refills the existing list in place instead of replacing it, keeping the object that
      // onScanClicked passes on.
      this.scanFolders.clear();
      this.scanFolders.addAll(scanFolders);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void startScan(List<String> scanFolders) {
    startScanAnimation();
    scanButton.setText(getString(R.string.scanning));
    // Disabling the button stops a second scan from starting; it is enabled again only as the Done
    // button.
    scanButton.setEnabled(false);
    folderTextView.setVisibility(View.GONE);
    ignoreShortSongCheckbox.setVisibility(View.GONE);
    ignoreShortFileCheckbox.setVisibility(View.GONE);
    progressTextView.setVisibility(View.VISIBLE);
    processingFileTextView.setVisibility(View.VISIBLE);
    // This checks the same list object that onScanClicked passes in. Only while the folders are
    // still loading does an empty list wait for them; once loaded, it is scanned as it is.
    if (this.scanFolders.isEmpty() && !foldersLoaded) {
      processingFileTextView.setText(getString(R.string.scanning));
    } else {
      processFolders(scanFolders);
    }
  }

  private void processFolders(List<String> folders) {
    // The file lists are built on an io thread and delivered on the main thread, where the scanner
    // is started.
    disposables.add(listAudioFiles(folders)
      .subscribe(result -> {
        startScanTask(result);
      }, throwable -> throwable.printStackTrace()));
  }

  private void startScanTask(Pair<List<String>, List<String>> result) {
    // Hands over the files found on disk, the MediaStore paths, and both checkbox states as they
    // are at this moment; the returned scanner is kept so progress, counts and cancellation can
    // reach it.
    scanTask = MediaScanner.start(result.first, result.second,
        ignoreShortSongCheckbox.isChecked(),
        ignoreShortFileCheckbox.isChecked(),
        new MediaScanner.Callback() {
          @Override
          public void onProgress(String currentFile) {
            updateProgress(currentFile);
          }

          @Override
          public void onComplete() {
            onScanFinished();
          }
        });
  }

  private void updateProgress(String processingFile) {
    // The cast truncates, so a progress of 0.456 shows as 45%.
    progressTextView.setText((int) (scanTask.getProgress() * 100) + "%");
    processingFileTextView.setText(processingFile);
  }

  private void onScanFinished() {
    progressTextView.setVisibility(View.GONE);
    // rotateAnimation is non-null here because startScan loaded it before any file listing began.
    rotateAnimation.cancel();
    scanRadarView.clearAnimation();
    scanBackground.setVisibility(View.INVISIBLE);
    scanRadarView.setVisibility(View.GONE);

    // show complete
    scanComplete.setVisibility(View.VISIBLE);
    // show number of files found
    showScanResult();
    saveScanSettings();
    scanButton.setText(getString(R.string.done));
    scanButton.setEnabled(true);
    // Replacing the click listener turns the scan button into a Done button that closes the screen
    // instead of scanning again.
    scanButton.setOnClickListener((view) -> finish());
  }

  private Single<Pair<List<String>, List<String>>> listAudioFiles(List<String> folders) {
    return Single.fromCallable(() -> {
      List<String> audioFiles = new ArrayList<>();
      for (String path: folders) {
        File folder = new File(path);
        // Only direct children are listed, not subfolders; listFiles returns null for a path that
        // is missing or is not a directory, and that path is skipped.
        File[] files = folder.listFiles(file -> !file.isDirectory() && MusicUtils.isAudioFile(file.getName()));
        if (files != null) {
          for (File file: files) {
            audioFiles.add(file.getAbsolutePath());
          }
        }
      }
      // The second list holds the DATA column, the file path, of every audio entry in external
      // MediaStore.
      MediaQuery otherParams = new MediaQuery.MediaQueryBuilder()
          .uri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
          .projection(new String[] { MediaStore.Audio.Media.DATA })
          .build();

      return Pair.create(audioFiles,
          MediaQueryHelper.queryList(this, (cursor) -> cursor.getString(0), otherParams));
    })
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread());
  }

  private void showScanResult() {
    String numberOfFiles = ""+scanTask.getScannedCount();
    String scanResult = getString(R.string.scan_result, numberOfFiles);
    final int numberLength = numberOfFiles.length();
    // Both spans start at the first place the count's digits appear in the formatted text; for a
    // count of 12 they cover those two characters, doubling their size and giving them the
    // dark-theme accent colour.
    final int start = scanResult.indexOf(numberOfFiles);
    SpannableString str = new SpannableString(scanResult);
    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2);
    str.setSpan(sizeSpan, start, start + numberLength, 0);
    int color = ContextCompat.getColor(this, R.color.colorAccentDarkTheme);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
    str.setSpan(colorSpan, start, start + numberLength, 0);
    processingFileTextView.setText(str);
  }

  private void saveScanSettings() {
    Preferences preferences = Preferences.getInstance(this);
    // Each preference is written only when its checkbox differs from the stored value.
    if (ignoreShortFileCheckbox.isChecked() != preferences.isIgnoreShortFile()) {
      preferences.setIgnoreShortFile(ignoreShortFileCheckbox.isChecked());
    }
    if (ignoreShortSongCheckbox.isChecked() != preferences.isIgnoreShortSong()) {
      preferences.setIgnoreShortSong(ignoreShortSongCheckbox.isChecked());
    }
    // Subscribers receive the pair in the order (ignore short file, ignore short song).
    PlayerState.toggleSubject.onNext(Pair.create(
        ignoreShortFileCheckbox.isChecked(),
        ignoreShortSongCheckbox.isChecked()
    ));
    // uncheckedFolderPaths is read here, before onDestroy (Done closes the screen) can clear it.
    final List<String> pendingPaths = PlayerState.uncheckedFolderPaths;
    // update the stored folder list in the background
    Completable.fromAction(() -> {
      Context context = AppContext.getInstance().getContext();
      if (context != null) {
        // uncheckedFolderPaths holds the folders left unchecked in ScanFoldersFragment. Null means the
        // selection was not changed, and the excluded store is left as it is. Example: stored
        // {A,B} and pending {B,C} adds C and deletes A. The pending list is cleared afterwards so
        // it is applied only once.
        if (pendingPaths != null) {
          final List<ExcludedFolder> excludedFolders = ExcludedFolderStore.getInstance().getAll(context);
          List<String> excludedPaths = Stream.of(excludedFolders)
              .mapIndexed((index, folder) -> folder.path)
              .toList();
          final List<String> addPaths = Stream.of(pendingPaths)
              .filter((item) -> (excludedPaths.contains(item) == false))
              .toList();
          final List<ExcludedFolder> deletePaths = Stream.of(excludedFolders)
              .filter((item) -> (pendingPaths.contains(item.path) == false))
              .toList();
          // Skips the store write when the pending selection already matches what is stored.
          if (addPaths.size() > 0 || deletePaths.size() > 0) {
            ExcludedFolderStore.getInstance().update(context, addPaths, deletePaths);
          }
          PlayerState.uncheckedFolderPaths = null;
        }
      }
    })
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(() -> {
    },
        throwable -> throwable.printStackTrace());
  }

}
