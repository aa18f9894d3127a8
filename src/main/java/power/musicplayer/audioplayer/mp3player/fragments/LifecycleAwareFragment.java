package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * isAlive() is true only when c() has not run since a(Context) and k() is non-null and not
 * finishing.
 */
public abstract class LifecycleAwareFragment extends Fragment {
    private boolean destroyed;
    private boolean active = false;

    @Override
    public void a(Context context) {
        super.a(context);
        destroyed = false;
    }


    @Override
    public void c() {
        // The flag is set before super, so isAlive() already reports false during the rest of the
        // call.
        destroyed = true;
        super.c();
    }

    public boolean isAlive() {
        return !destroyed && k() != null && !k().isFinishing();
    }


    @Override
    public void d() {
        super.d();
        active = false;
    }

    @Override
    public void v_() {
        active = true;
        super.v_();
    }


    @Override
    public void w() {
        active = false;
        super.w();
    }

    @Override
    public void e(Bundle outState) {
        active = true;
        super.e(outState);
    }


    protected boolean isActive() {
        return active;
    }

}
