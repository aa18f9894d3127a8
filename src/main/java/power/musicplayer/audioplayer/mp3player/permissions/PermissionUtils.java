/*
 * Checks whether the app holds a runtime permission by comparing the platform's check result with
 * the granted constant.
 */
package power.musicplayer.audioplayer.mp3player.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
