/*
 * Runs MainActivity's full startup, then resends its own launch intent to MainActivity with
 * clear-top and single-top flags, and finishes itself.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.content.Intent;
import android.os.Bundle;

public class StartUpActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        i.setClass(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
