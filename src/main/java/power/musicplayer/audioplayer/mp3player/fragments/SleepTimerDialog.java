/*
 * Sleep-timer picker dialog with six timer choices plus cancel. Option views, labels and ids are
 * kept in parallel arrays, and one loop binds each label and the shared click listener. A click
 * logs an analytics event, asks MusicController on a background executor to set the timer, shows a
 * check-marked CustomToast for timed choices, and always dismisses the dialog. The executor
 * handles are kept in a CompositeDisposable that onDestroyView clears.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class SleepTimerDialog extends DialogFragment implements View.OnClickListener {

    View dialogView = null;
    AlertDialog dialog = null;
    /**
     * Parallel to optionLabels and optionViews: index i's id, label and view belong to the same
     * row. The arrays must stay the same length and in the same order.
     */
    private int[] optionIds = {
            R.id.tv_off,
            R.id.tv_item1,
            R.id.tv_item2,
            R.id.tv_item3,
            R.id.tv_item4,
            R.id.tv_item5,
            R.id.tv_cancel
    };

    private int[] optionLabels = {
            R.string.sleep_timer_off,
            R.string.timer_15min,
            R.string.timer_30min,
            R.string.timer_45min,
            R.string.timer_60min,
            R.string.timer_after_this,
            R.string.dialog_cancel
    };

    /**
     * Sized from optionIds, so adding an id needs a matching label at the same index.
     */
    private TextView[] optionViews = new TextView[optionIds.length];
    /**
     * Collects the BackgroundExecutor handles so that onDestroyView() can clear them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sleep_timer, null);
        dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        findViews();
        bindOptions();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cancelling the dialog, for example with back, logs the same Cancel event as the cancel
        // row.
        dialog.setOnCancelListener(dialog -> {
            Analytics.logEvent(getActivity(),"睡眠定时","Cancel","");
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base class tears down the view, so handles for pending timer calls
        // are disposed first.
        disposables.clear();
        super.onDestroyView();
    }

    protected void findViews() {

        // Fills optionViews from the inflated layout. This must run before bindOptions(), which
        // dereferences every entry.
        for (int i = 0; i < optionIds.length; i++) {
            optionViews[i] = dialogView.findViewById(optionIds[i]);
        }
    }

    protected void bindOptions() {
        for (int i = 0; i < optionIds.length; i++) {
            optionViews[i].setText(optionLabels[i]);
            optionViews[i].setOnClickListener(this);
        }

        // optionIds.length - 2 is index 5, the tv_item5 stop-after-this-song row. It is made
        // visible only while PlayerState.showEndOfSongOption is set.
        if(PlayerState.showEndOfSongOption) {
            optionViews[optionIds.length -2].setVisibility(View.VISIBLE);
        }

        dialogView.setBackgroundColor(Color.WHITE);// set the background color here
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored when isAdded() is false, before any logging or timer change.
        if (!isAdded()) return;
        // Stays null for Off and Cancel, so those two choices show no toast.
        String message = null;
        switch (view.getId()) {
            case R.id.tv_off:
                Analytics.logEvent(getActivity(),"睡眠定时","Off","");
                // A timer value of 0 is what Off sends to MusicController.
                disposables.add(BackgroundExecutor.execute(()-> MusicController.setSleepTimer(0L)));
                break;
            case R.id.tv_item1:
                Analytics.logEvent(getActivity(),"睡眠定时","15 minutes","");
                // The timer is given in milliseconds: 15 * 60000 = 900000 ms. The 30, 45 and 60
                // minute cases follow the same pattern.
                disposables.add(BackgroundExecutor.execute(()->MusicController.setSleepTimer(15 * 60000L)));
                message = getString(R.string.turn_off_after,15);
                break;
            case R.id.tv_item2:
                Analytics.logEvent(getActivity(),"睡眠定时","30 minutes","");
                disposables.add(BackgroundExecutor.execute(()->MusicController.setSleepTimer(30 * 60000L)));
                message = getString(R.string.turn_off_after,30);
                break;
            case R.id.tv_item3:
                Analytics.logEvent(getActivity(),"睡眠定时","45 minutes","");
                disposables.add(BackgroundExecutor.execute(()->MusicController.setSleepTimer(45 * 60000L)));
                message = getString(R.string.turn_off_after,45);
                break;
            case R.id.tv_item4:
                Analytics.logEvent(getActivity(),"睡眠定时","60 minutes","");
                disposables.add(BackgroundExecutor.execute(()->MusicController.setSleepTimer(60 * 60000L)));
                message = getString(R.string.turn_off_after,60);
                break;
            case R.id.tv_item5:
                Analytics.logEvent(getActivity(),"睡眠定时","Stop when current song ends","");
                // -1 is the value this dialog sends for stopping when the current song ends.
                disposables.add(BackgroundExecutor.execute(()->MusicController.setSleepTimer(-1L)));
                message = getString(R.string.turn_off_ends);
                break;
            case R.id.tv_cancel:
                Analytics.logEvent(getActivity(),"睡眠定时","Cancel","");
                break;
        }
        // Timed choices show a toast with the check icon. Its duration only matters if CustomToast
        // falls back to a platform Toast.
        if(!TextUtils.isEmpty(message)) {
            CustomToast.makeToast(getActivity(), message, true, Toast.LENGTH_SHORT).show();
        }
        // Every recognised or unrecognised click ends here, so the dialog closes after any option.
        dismiss();
    }
}
