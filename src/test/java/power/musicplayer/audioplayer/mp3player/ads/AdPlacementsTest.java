/*
 * Runs the home screen and then the now-playing screen, and checks two things: which ad placements
 * asked the ad SDK for an ad, and in what order, as read from the SDK's log lines; and that each
 * screen still lays out with no ad. The log builds up across both screens, so the second check
 * repeats the two home-screen names before adding the new ones. A one-song library and a running
 * MusicService are set up first, because both screens load songs.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.NowPlayingActivity;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.activities.SearchActivityTest.waitFor;

/** The placements ask the ad SDK (its stand-in answers "no ad") and leave no hole without an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The placements that asked the ad SDK for an ad, in order. */
    private static List<String> asked() {
        // The log items come back in order, so this list keeps the order of the requests; with no
        // "AdSdk" lines it is empty.
        List<String> askers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdk")) {
            // Strips the fixed prefix and suffix, so "ad asked for by HomeBannerAdManager: no ad"
            // becomes "HomeBannerAdManager"; a message without those phrases passes through whole.
            askers.add(item.msg.replace("ad asked for by ", "").replace(": no ad", ""));
        }
        return askers;
    }

    @Test
    public void homeAndNowPlayingAskForTheirAdsAndStayWholeWithoutOne() throws Exception {
        // With trampoline as the io scheduler, RxJava io work runs at once on the calling thread,
        // so the library loads inside the test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        TestMedia.song(folder.getRoot(), "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 400);
        TestMedia.addFolder(TestMedia.install(), folder.getRoot());
        Robolectric.buildService(MusicService.class).create();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView songs = (RecyclerView) home.findViewById(R.id.recyclerview);
        // The ad checks below read the list's first child, so the list must be drawn before they
        // run.
        waitFor(() -> songs.getChildCount() == 1);
        assertEquals(Arrays.asList("ActivityFunnyAd", "HomeBannerAdManager"), asked());
        // No ad: the effect ad released itself and the menu offers none; the first row, an ad row,
        // holds no banner.
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.action_ads).isVisible());
        // ad_layout is the banner's container in that row; zero children means no banner view was
        // added.
        assertEquals(0, ((ViewGroup) songs.getChildAt(0).findViewById(R.id.ad_layout)).getChildCount());

        // The card and the interstitial were last shown long ago, and five minutes have played.
        Preferences.getInstance(home).setPlayingCardShowTime(1);
        Preferences.getInstance(home).setInterstitialShowTime(1);
        MusicController.play(home, TestMedia.ids(home), 0, -1, AppUtils.SourceType.NA, false);
        // 301 seconds is one second past the 300 of five minutes, so work waiting on the
        // five-minute mark runs before the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        NowPlayingActivity playing = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        // Runs what the new screen posted while being set up, so its ad requests are logged before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ActivityFunnyAd", "HomeBannerAdManager", "SplashCoverAdManager",
                "InterstitialAdManager"), asked());
        // The album art stays visible when no ad arrives.
        assertEquals(View.VISIBLE, playing.findViewById(R.id.album_art_wrap).getVisibility());
        assertEquals(0, ((ViewGroup) playing.findViewById(R.id.ad_wrap)).getChildCount());
        playing.onBackPressed();
        // Back still finishes the screen when no ad was shown.
        assertTrue(playing.isFinishing());
    }
}
