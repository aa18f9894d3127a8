package power.musicplayer.audioplayer.mp3player.utils;

import android.app.Dialog;

public class DialogHelper {

    private Dialog dialog;

    /**
     * Hides the dialog if it is shown.
     */
    public void dismissDialog() {
        // A dismissed dialog stays referenced. The field is cleared only when the dialog is not
        // showing.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            dialog = null;
        }
    }

    /**
     * Hides the old dialog if necessary, then shows the new one.
     */
    public void showDialog(Dialog dialog) {
        dismissDialog();

        try {
            dialog.show();
            // The new dialog is kept only if show succeeds. A null dialog throws inside the try
            // and is caught.
            this.dialog = dialog;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
