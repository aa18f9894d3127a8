package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * isViewReady starts true, is set true again when the view is created, and becomes false in onDestroyView().
 */
public class BaseFragment extends Fragment {
    public boolean isViewReady = true;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewReady = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewReady = false;
    }
}
