/*
 * Opens a mail app on a feedback message whose subject carries the app name and version, and whose
 * body starts with two blank lines above the device maker, model and Android release.
 */
package power.musicplayer.audioplayer.mp3player.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/**
 * Opens an e-mail to the developers with the app version and the device.
 */
public class FeedbackHelper {

    public static void sendFeedback(FragmentActivity activity) {
        // ACTION_SENDTO with a bare mailto: Uri offers only apps that handle mailto links; no
        // recipient is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " "
                        + AppUtils.getVersionName(activity) + " " + activity.getString(R.string.feedback))
                .putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL
                        + ", Android " + Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no such app, startActivity throws, and the user sees a short notice instead.
            Toast.makeText(activity, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
