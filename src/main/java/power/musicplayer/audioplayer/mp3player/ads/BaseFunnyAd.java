package power.musicplayer.audioplayer.mp3player.ads;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.zjsoft.funnyad.effects.DisplayUtils;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.CrashLogger;

/**
 * Wraps one effect ad. Subclasses must set activity before load runs, and both close callbacks
 * free the ad so it can be loaded again.
 */
public abstract class BaseFunnyAd {

    protected int intervalMillis = 60000;
    protected com.zjsoft.funnyad.a_2 funnyAd;
    protected Activity activity;
    protected ImageView closeButton;

    protected abstract com.zjsoft.baseadlib.a.d createSecondaryAd();

    protected abstract com.zjsoft.baseadlib.a.d createPrimaryAd();

    public void load() {
        // Does nothing while an ad exists or before activity is set.
        if (funnyAd != null || activity == null) {
            return;
        }
        funnyAd = new com.zjsoft.funnyad.a_2(activity, new com.zjsoft.funnyad.a_2.a_3() {
            @Override
            public com.zjsoft.baseadlib.a.d a() {
                return createPrimaryAd();
            }

            @Override
            public com.zjsoft.baseadlib.a.d b() {
                return createSecondaryAd();
            }

            // The default interval is 60000 ms, and subclasses may change intervalMillis before
            // load.
            @Override
            public int c() {
                return intervalMillis;
            }

            @Override
            public List<com.zjsoft.funnyad.effects.d> d() {
                List<com.zjsoft.funnyad.effects.d> particleAnimators = new ArrayList<>();
                Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Rect bounds = new Rect(0, 0, DisplayUtils.getScreenWidth(activity),
                        DisplayUtils.getScreenHeight(activity));

                BubbleEffect bubbleEffect = new BubbleEffect(activity);
                BubbleParticleProvider bubbleParticleProvider = new BubbleParticleProvider(activity,
                        bubbleEffect);
                com.zjsoft.funnyad.effects.d particleAnimator = new com.zjsoft.funnyad.effects.d(bubbleParticleProvider,
                        bounds,
                        particlePaint);
                // One particle animator that restarts forever until the ad is released.
                particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                particleAnimator.setRepeatMode(ValueAnimator.RESTART);
                particleAnimators.add(particleAnimator);

                return particleAnimators;
            }
        });
        funnyAd.a(new com.zjsoft.funnyad.a_2.c_2() {
            @Override
            public void a() {
                // Both callbacks release the ad and clear funnyAd, so isReleased turns true and
                // load may build a new one.
                if (funnyAd != null) {
                    funnyAd.b(activity);
                    funnyAd = null;
                }
            }

            @Override
            public void b() {
                Analytics.logEvent(activity, "广告", "首页情趣", "点击关闭");
                if (funnyAd != null) {
                    funnyAd.b(activity);
                    funnyAd = null;
                }
            }
        });
    }

    /**
     * Safe to call repeatedly; the release runs only while funnyAd is set, but the event is logged
     * every time.
     */
    public void destroy() {
        Analytics.logEvent(activity, "广告", "首页情趣", "点击关闭");

        if (funnyAd != null) {
            funnyAd.b(activity);
            CrashLogger.log("Destroy funny ad");
            funnyAd = null;
        }
    }

    public boolean isReleased() {
        return funnyAd == null;
    }

    /**
     * Does nothing once released. 0x7f000000 is black with alpha 127 of 255, about half
     * transparent.
     */
    public void showIn(FrameLayout bannerContainer) {
        if (funnyAd != null) {
            funnyAd.a(bannerContainer);
            View view = bannerContainer.findViewById(R.id.effects_view);
            if (view != null) {
                view.setBackgroundColor(0x7f000000);
            }
            closeButton = (ImageView) bannerContainer.findViewById(R.id.close_button);
            if (closeButton != null) {
                closeButton.setImageResource(R.drawable.custome_ad_close);
            }
        }

    }


}
