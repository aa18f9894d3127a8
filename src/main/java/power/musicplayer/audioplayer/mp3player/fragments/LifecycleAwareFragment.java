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
    public void onAttach(Context context) {
        super.onAttach(context);
        destroyed = false;
    }


    @Override
    public void onDetach() {
        // The flag is set before super, so isAlive() already reports false during the rest of the
        // call.
        destroyed = true;
        super.onDetach();
    }

    public boolean isAlive() {
        return !destroyed && getActivity() != null && !getActivity().isFinishing();
    }


    @Override
    public void onStart() {
        super.onStart();
        active = false;
    }

    @Override
    public void onStop() {
        active = true;
        super.onStop();
    }


    @Override
    public void onResume() {
        active = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        active = true;
        super.onSaveInstanceState(outState);
    }


    protected boolean isActive() {
        return active;
    }

}
