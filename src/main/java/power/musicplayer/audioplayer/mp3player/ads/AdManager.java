package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;

import com.zjsoft.baseadlib.ads.AdRequest;

/**
 * Adds the ad networks' unit ids of each placement to an ad request. No ad network is
 * configured (AdPlacementIds holds placeholders), so requests pass unchanged.
 */
public class AdManager {

    public static AdRequest addNativeAds(Activity activity, AdRequest request) {
        return request;
    }

    public static AdRequest addNativeBannerAds(Activity activity, AdRequest request) {
        return request;
    }

    public static AdRequest addAlbumNativeAds(Activity activity, AdRequest request) {
        return request;
    }

    public static AdRequest addNativeCardAds(Activity activity, AdRequest request) {
        return request;
    }

    public static AdRequest addInterstitialAds(Activity activity, AdRequest request) {
        return request;
    }
}
