/*
 * Base for ads shown through the FunnyAd wrapper with a bubble particle effect. load() builds the
 * wrapper once per Activity and feeds it the subclass's primary and secondary requests, the
 * refresh interval and one endlessly repeating bubble animator that covers the whole screen. A
 * close, from the wrapper or from the close button, releases and clears the wrapper; isReleased()
 * then reports true and load() may build a new one. showIn() puts the wrapper's view into a
 * container and restyles its effects layer and close button.
 */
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

import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.funnyad.FunnyAd;
import com.zjsoft.funnyad.effects.DisplayUtils;
import com.zjsoft.funnyad.effects.ParticleAnimator;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.CrashLogger;

public abstract class BaseFunnyAd {

    /**
     * Refresh interval in milliseconds handed to the wrapper; a subclass can change it before
     * load().
     */
    protected int intervalMillis = 60000;
    protected FunnyAd funnyAd;
    /**
     * Must be set before load(), which otherwise does nothing.
     */
    protected Activity activity;
    protected ImageView closeButton;

    protected abstract AdRequest createSecondaryAd();

    protected abstract AdRequest createPrimaryAd();

    public void load() {
        // Only one wrapper exists at a time: a call while one is live returns without making a new
        // request.
        if (funnyAd != null || activity == null) {
            return;
        }
        funnyAd = new FunnyAd(activity, new FunnyAd.Provider() {
            @Override
            public AdRequest primaryRequest() {
                return createPrimaryAd();
            }

            @Override
            public AdRequest secondaryRequest() {
                return createSecondaryAd();
            }

            @Override
            public int refreshIntervalMillis() {
                return intervalMillis;
            }

            @Override
            public List<ParticleAnimator> particleAnimators() {
                List<ParticleAnimator> particleAnimators = new ArrayList<>();
                Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Particles move within a rectangle the size of the whole screen.
                Rect bounds = new Rect(0, 0, DisplayUtils.getScreenWidth(activity),
                        DisplayUtils.getScreenHeight(activity));

                BubbleEffect bubbleEffect = new BubbleEffect(activity);
                BubbleParticleProvider bubbleParticleProvider = new BubbleParticleProvider(activity,
                        bubbleEffect);
                ParticleAnimator particleAnimator = new ParticleAnimator(bubbleParticleProvider,
                        bounds,
                        particlePaint);
                // The animation repeats without end, restarting from its beginning each time.
                particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                particleAnimator.setRepeatMode(ValueAnimator.RESTART);
                particleAnimators.add(particleAnimator);

                return particleAnimators;
            }
        });
        funnyAd.setCloseListener(new FunnyAd.CloseListener() {
            @Override
            public void onClosed() {
                // Clearing funnyAd marks the ad as released and lets a later load() start again.
                if (funnyAd != null) {
                    funnyAd.release(activity);
                    funnyAd = null;
                }
            }

            @Override
            public void onCloseClicked() {
                Analytics.logEvent(activity, "广告", "首页情趣", "点击关闭");
                if (funnyAd != null) {
                    funnyAd.release(activity);
                    funnyAd = null;
                }
            }
        });
    }

    public void destroy() {
        // The close event is logged even when no wrapper is held.
        Analytics.logEvent(activity, "广告", "首页情趣", "点击关闭");

        if (funnyAd != null) {
            funnyAd.release(activity);
            CrashLogger.log("Destroy funny ad");
            funnyAd = null;
        }
    }

    public boolean isReleased() {
        return funnyAd == null;
    }

    public void showIn(FrameLayout bannerContainer) {
        // Does nothing once the wrapper has been released.
        if (funnyAd != null) {
            funnyAd.showIn(bannerContainer);
            View view = bannerContainer.findViewById(R.id.effects_view);
            if (view != null) {
                // Covers the effects layer with black at alpha 0x7f, roughly half transparent.
                view.setBackgroundColor(0x7f000000);
            }
            closeButton = bannerContainer.findViewById(R.id.close_button);
            if (closeButton != null) {
                closeButton.setImageResource(R.drawable.custome_ad_close);
            }
        }

    }


}
