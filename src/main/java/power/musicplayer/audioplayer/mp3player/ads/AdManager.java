package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

/**
 * Adds the ad networks' unit ids of each placement to an ad request. No ad network is
 * configured (AdPlacementIds holds placeholders), so requests pass unchanged.
 */
public class AdManager {

    public static d addNativeAds(Activity activity, d request) {
        return request;
    }

    public static d addNativeBannerAds(Activity activity, d request) {
        return request;
    }

    public static d addAlbumNativeAds(Activity activity, d request) {
        return request;
    }

    public static d addNativeCardAds(Activity activity, d request) {
        return request;
    }

    public static d addInterstitialAds(Activity activity, d request) {
        return request;
    }
}
