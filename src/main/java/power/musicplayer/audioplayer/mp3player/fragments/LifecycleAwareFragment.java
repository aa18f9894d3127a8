/*
 * Tracks two lifecycle flags for subclasses. detached is set by onAttach and onDetach, and
 * isAlive() combines it with a check of the activity. stopped is set true by onStop and
 * onSaveInstanceState and false by onStart and onResume, and isStopped() exposes it.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * isAlive() is true only when onDetach() has not run since onAttach(Context) and getActivity() is non-null and not
 * finishing.
 */
public abstract class LifecycleAwareFragment extends Fragment {
    /**
     * Starts false, so before onAttach runs isAlive() depends only on getActivity().
     */
    private boolean detached;
    private boolean stopped = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }


    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    public boolean isAlive() {
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }


    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }


    @Override
    public void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onSaveInstanceState may run before onStop, so the flag turns true as soon as state is
        // saved.
        stopped = true;
        super.onSaveInstanceState(outState);
    }


    protected boolean isStopped() {
        return stopped;
    }

}
