/*
 * Shows a short in-layout message bar, optionally with a check icon, inside the current activity's
 * layout, and removes it again 2000 ms later through run(). makeToast stores the text and flags
 * before building the view, because buildView reads them. show() looks for a container in a fixed
 * order: first the fragment in fragment_container, then the window, then the window's root view,
 * which is offset below the status bar. For a context that is not an Activity it shows a platform
 * Toast instead. The duration argument reaches only that platform Toast.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;

import java.lang.ref.WeakReference;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class CustomToast implements Runnable {

    View view = null;
    AlertDialog dialog = null;
    String message;
    boolean showCheck;
    int duration;
    int[] location = new int[2];
    TextView messageView = null;
    ImageView checkIcon = null;
    /**
     * Held weakly so a pending toast does not keep the context alive. If the context is gone,
     * show does nothing.
     */
    WeakReference<Context> contextRef;

    /**
     * Must run before buildView(), which copies message and showCheck into the inflated view.
     */
    private void setContent(String message, int duration, boolean showCheck){
        this.message = message;
        this.duration = duration;
        this.showCheck = showCheck;
    }

    /**
     * Inflates without a parent because show() picks the container later and supplies the layout
     * params there.
     */
    public void buildView(Context context){
        contextRef = new WeakReference<>(context);
        view = ((LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_toast, null);
        messageView = view.findViewById(R.id.tv_prompt);
        checkIcon = view.findViewById(R.id.iv_checker);
        int color = Config.toastColor(context,ThemeHelper.getThemeKey(context));
        view.setBackgroundColor(color);
        // The check icon is hidden when showCheck is false; otherwise it keeps the visibility set
        // in the layout.
        if(!this.showCheck){
            checkIcon.setVisibility(View.GONE);
        }

        messageView.setText(this.message);
    }

    public void show() {
        Context context = contextRef.get();
        if(context != null) {
            // Only an Activity has a window to attach the view to; any other context falls through
            // to the platform Toast.
            if(context instanceof Activity) {
                Window window = ((Activity) context).getWindow();
                View targetView = null;
                if(context instanceof FragmentActivity) {
                    // A toast_position inside the fragment currently in fragment_container is
                    // preferred over one found anywhere in the window.
                    Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (fragment != null) {
                        if(fragment.getView() != null) {
                            targetView = fragment.getView().findViewById(R.id.toast_position);
                        }
                    }
                }

                if(targetView == null) {
                    targetView = window.findViewById(R.id.toast_position);
                }

                int statusBarHeight = 0;
                // Without a suitable container, attach to the window root below the status bar
                if(!(targetView != null && (targetView instanceof RelativeLayout || targetView instanceof FrameLayout))) {
                    targetView = window.findViewById(android.R.id.content).getRootView();
                    statusBarHeight = AppUtils.getStatusBarHeight(context);
                }
                ViewGroup.LayoutParams lp = null;
                // In a FrameLayout the bar spans the width at the top. The status-bar top margin
                // is added only when the root-view fallback was taken, because statusBarHeight
                // stays 0 otherwise.
                if(targetView instanceof FrameLayout) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams)lp).gravity = Gravity.TOP;
                    if(statusBarHeight != 0) {
                        ((FrameLayout.LayoutParams) lp).topMargin = statusBarHeight;
                    }
                }else {
                    // Any other container, such as a RelativeLayout, gets plain width-filling
                    // params with no gravity or margin.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                ((ViewGroup) targetView).addView(view,lp);

                // Schedules run() on the container's queue, so the bar is removed after a fixed
                // 2000 ms whatever duration was passed.
                targetView.postDelayed(this,2000);
            }else {
                // The duration is passed straight to the platform Toast here.
                android.widget.Toast.makeText(context,message,duration).show();
            }
        }
    }

    /**
     * Builds immediately with the given context. show() later uses the weakly held copy of that
     * context.
     */
    public static CustomToast makeToast(Context context, String message, boolean showCheck, int duration){
        CustomToast customToast = new CustomToast();
        customToast.setContent(message,duration,showCheck);
        customToast.buildView(context);
        return customToast;
    }

    @Override
    public void run() {
        // If the view has already been detached, there is no parent and nothing is removed.
        ViewParent parent = view.getParent();
        if(parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(view);
        }
    }
}
