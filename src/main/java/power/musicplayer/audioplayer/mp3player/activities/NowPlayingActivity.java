/*
 * Hosts the full-screen now-playing screen by placing one of several player fragments, chosen by a
 * saved style id with "timber7" as default, into the container and fitting the window background
 * to that style. onResume places it again when a preference flag reports a style change. Ad
 * handling sits around this: a stored interstitial time and a configured interval decide whether
 * onCreate preloads an interstitial, which onBackPressed may then show before going back; the
 * "timber7" style can also preload a cover ad. The options menu opens the theme selector,
 * equalizer and queue, or acts on PlayerState's current song.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import io.reactivex.Single;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;

import java.util.Calendar;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.adconfig.AdConfig;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.ads.InterstitialAdManager;
import power.musicplayer.audioplayer.mp3player.ads.SplashCoverAdManager;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;

/**
 * Now playing 界面主界面类
 */
public class NowPlayingActivity extends BaseActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer,
        ATEStatusBarCustomizer {

    /**
     * Holds the played-seconds query so onDestroy can cancel it if it is still running.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);
        loadNowPlayingFragment();
        maybeShowInterstitialAd();
    }
    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * When the stored card time is 0, this call only records the current time, and only if the
     * start version is above 9. After that, the cover ad is preloaded once at least the configured
     * interval has passed; Math.abs measures the distance from that time in either direction.
     */
    private void maybeShowBannerAd() {
        Preferences preferences = Preferences.getInstance(this);

        AdConfig adConfig = AdSettings.getCardConfig(this);
        if(adConfig.isEnable()){
            if(preferences.getPlayingCardShowTime() == 0){
                if(preferences.getStartVersion() > 9) {
                    preferences.setPlayingCardShowTime(System.currentTimeMillis());
                }
            }else {
                if(Math.abs(System.currentTimeMillis() - preferences.getPlayingCardShowTime()) < adConfig.getInterval()){
                    Log.e("NowPlayingActivity", "Still in card time interval");
                }else {
                    Log.e("NowPlayingActivity", "load banner ad");
                    SplashCoverAdManager.getInstance().preload(this);
                }
            }

        }
    }

    private void maybeShowInterstitialAd() {
        Preferences preferences = Preferences.getInstance(this);

        AdConfig adConfig = AdSettings.getInterstitialConfig(this);
        if (adConfig.isEnable()) {
            // With no stored time, it is set to now plus max(0, one day minus the interval). For a
            // one-hour interval that is now + 23 h, and the check below passes only once the
            // stored time is an hour old, 24 h from now; an interval over a day gives delay 0.
            if (preferences.getInterstitialShowTime() == 0) {
                if (preferences.getStartVersion() > 3) {
                    long delay = Math.max(0, DateUtils.DAY_IN_MILLIS - adConfig.getInterval());
                    Preferences.getInstance(this).setInterstitialShowTime(delay + System.currentTimeMillis());
                }
            } else {
                if ("online".equals("adTest")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(preferences.getInterstitialShowTime());
                    Log.e("ad_log", "last interstital show time:" + calendar.getTime().toString());
                }
                long interval = System.currentTimeMillis() - preferences.getInterstitialShowTime();
                if ("online".equals("adTest")) {
                    Log.e("ad_log", "interval:" + interval + " interval control:" + adConfig.getInterval());
                }

                // Once the interval has passed, played seconds are read on an io thread, and the
                // interstitial is preloaded only at 300 seconds or more.
                if (System.currentTimeMillis() - preferences.getInterstitialShowTime() >= adConfig
                        .getInterval()) {
                    subscriptions.add(Single.fromCallable(() -> {
                        return MusicController.getPlayedSeconds();
                    }).subscribeOn(Schedulers.io())
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .subscribe(timeInSeconds -> {
                                           if (timeInSeconds < 300) {
                                               Log.e("ad_log", "Play time is less than 5 minutes");
                                           } else {
                                               InterstitialAdManager.getInstance().preload(this);
                                           }
                                       }, e -> {
                                           e.printStackTrace();
                                       }));
                }
            }
        }
    }

    private void loadNowPlayingFragment() {
        String id = getSharedPreferences("fragment_id", Context.MODE_PRIVATE).getString("nowplaying_fragment_id",
                "timber7");
        // Only timber2, timber3 and timber4 keep the window background. Every other style clears
        // it, so one of these three chosen after such a style gets the theme's background back.
        if (!"timber2".equals(id) && !"timber3".equals(id) && !"timber4".equals(id)) {
            getWindow().setBackgroundDrawable(null);
        } else {
            TypedValue background = new TypedValue();
            // Resolves the current theme's windowBackground attribute to its resource id and puts
            // it back on the window.
            getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
            getWindow().setBackgroundDrawableResource(background.resourceId);
        }
        Fragment fragment = NavigationHelper.createNowPlayingFragment(id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            // commitAllowingStateLoss lets the swap go ahead even after state has been saved,
            // where commit would throw IllegalStateException.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The cover ad is considered only for the "timber7" style.
        if (id.equals("timber7")) {
            maybeShowBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared and the fragment removed before super.onDestroy runs.
        subscriptions.clear();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment != null) {
            try {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPage(this, "全屏播放页面");
    }

    @Override
    public int getActivityTheme() {
        // Reads the "dark_theme" flag from default shared preferences, with false, the light
        // theme, as default.
        boolean dark = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false);
        if (dark) {
            return R.style.AppTheme_FullScreen_Dark;
        } else {
            return R.style.AppTheme_FullScreen_Light;
        }
    }

    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_STATUS_BAR_AUTO;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one style change causes only one reload.
        if (Preferences.getInstance(this).isNowPlayingTheme()) {
            Preferences.getInstance(this).setNowPlayingTheme(false);
            loadNowPlayingFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playing, menu);
        super.onCreateOptionsMenu(menu);
        // Search is always removed; the "timber7" style also loses the queue and equalizer
        // entries.
        menu.removeItem(R.id.action_search);
        if ("timber7".equals(getSharedPreferences("fragment_id", Context.MODE_PRIVATE).getString("nowplaying_fragment_id", "timber7"))) {
            menu.removeItem(R.id.menu_queue);
            menu.removeItem(R.id.menu_equalizer);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_player_theme:
                Analytics.logEvent(this, "全屏播放器点击情况", "播放器主题", "");
                startActivity(NavigationHelper.styleSelectorIntent(this, "style_selector_nowplaying"));
                handled = true;
                break;

            case android.R.id.home:
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
                break;

            case R.id.menu_equalizer:
                Analytics.logEvent(this, "全屏播放器点击情况", "均衡器", "");
                startActivity(new Intent(this, EqualizerActivity.class));
                handled = true;
                break;

            case R.id.menu_queue:
                Analytics.logEvent(this, "全屏播放器点击情况", "队列", "");
                startActivity(new Intent(this, QueueActivity.class));
                handled = true;
                break;

            case R.id.popup_song_delete:
                Analytics.logEvent(this, "全屏播放器点击情况", "移除歌曲", "");
                // Deletion needs a current song, whose title and one-element id array go to
                // AppUtils.deleteSongs.
                if (PlayerState.currentSong != null) {
                    long[] ids = new long[]{PlayerState.currentSongId};
                    power.musicplayer.audioplayer.mp3player.utils.AppUtils.deleteSongs(this,
                            PlayerState.currentSong.title, ids, null, -1);
                }
                handled = true;
                break;

            case R.id.popup_song_share:
                Analytics.logEvent(this, "全屏播放器点击情况", "分享歌曲", "");
                power.musicplayer.audioplayer.mp3player.utils.AppUtils.shareSong(this, PlayerState.currentSongId);
                handled = true;
                break;

            case R.id.popup_song_addto_playlist:
                Analytics.logEvent(this, "全屏播放器点击情况", "添加至队列", "");
                AddToPlaylistDialog.newInstance(new long[]{PlayerState.currentSongId}).show(getSupportFragmentManager(), "ADD_PLAYLIST");
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    @Override
    public void onBackPressed() {
        if ("online".equals("adTest")) {
            Log.e("ad_log", "Plaing back pressed");
        }
        Analytics.logEvent(this, "全屏播放器点击情况", "返回", "");
        // The cover ad is dropped on every back press, whether or not interstitials are enabled.
        SplashCoverAdManager.getInstance().destroy(this);
        AdConfig adConfig = AdSettings.getInterstitialConfig(this);
        if(!adConfig.isEnable()){
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }else {
            // With interstitials enabled, more than the interval since the stored time lets the ad
            // be shown. Only a shown ad records a new time, and back navigation goes ahead either
            // way.
            if(Math.abs(System.currentTimeMillis() - Preferences.getInstance(this).getInterstitialShowTime()) > adConfig.getInterval()) {
                if(InterstitialAdManager.getInstance().show(this)){
                    if ("online".equals("adTest")) {
                        Log.e("ad_log", "set last interstital show time:" + Calendar.getInstance().getTime().toString());
                    }
                    Preferences.getInstance(this).setInterstitialShowTime(System.currentTimeMillis());
                }
            }
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the next screen, while this one leaves with the bottom-out
        // animation.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }
}
