package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import power.musicplayer.audioplayer.mp3player.utils.Analytics;

public class ActivityFunnyAd extends BaseFunnyAd {

    private boolean loaded;

    /**
     * activity must be assigned before load, which returns early when it is null.
     */
    public ActivityFunnyAd(Activity activity) {
        this.activity = activity;
        load();
    }

    /** Whether an ad has loaded and is not released. */
    public boolean isLoaded() {
        return loaded && !isReleased();
    }

    @Override
    protected com.zjsoft.baseadlib.a.d createSecondaryAd() {
        return null;
    }

    @Override
    protected com.zjsoft.baseadlib.a.d createPrimaryAd() {

        com.zjsoft.baseadlib.a.d adRequest = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.d() {
                @Override
                public void a(Context context, View view) {
                    if (view != null) {
                        funnyAd.a(view);
                        loaded = true;
                        // The screen's menu offers the ad now.
                        activity.invalidateOptionsMenu();
                    }
                }

                @Override
                public void a(Context context, com.zjsoft.baseadlib.a.b_2 adError) {
                    Log.e("FunnyAd", adError.toString());
                    // A failed load releases the ad, so isReleased reports true afterwards.
                    destroy();
                }

                @Override
                public void c(Context context) {
                    Analytics.logEvent(context, "首页情趣", "广告点击", "");
                }
            }
        );
        return AdManager.addNativeAds(activity, adRequest);
    }
}
