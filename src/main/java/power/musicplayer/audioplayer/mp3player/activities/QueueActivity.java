/*
 * Shows the play queue by placing a new QueueFragment into the layout's container, after applying
 * theme config when ConfigUtils reports that it is needed. When the launching intent carries the
 * "Sender" extra "StandardWidget", an analytics event is logged. Each onStart logs a page view.
 * The action-bar home item closes the screen, and the theme follows the "dark_theme" preference.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.fragments.QueueFragment;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;

public class QueueActivity extends BaseActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        if (ConfigUtils.needsConfig(this)) {
            applyConfig(this);
        }
        QueueFragment queueFragment = new QueueFragment();
        FragmentManager fm = getSupportFragmentManager();
        try {
            // commitAllowingStateLoss lets the replace go through even after state was saved; any
            // other failure is only printed, and the screen then has no fragment.
            fm.beginTransaction().replace(R.id.container, queueFragment).commitAllowingStateLoss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Update analytics
        if (getIntent() != null) {
            String sender = getIntent().getStringExtra("Sender");
            // Comparing from the constant side means a missing extra (null) does not throw.
            if ("StandardWidget".equals(sender)) {
                Analytics.logEvent(QueueActivity.this, "标准小插件播放器", "队列", "");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPage(this, "播放队列界面");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled = true;

        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Other items return false without calling super, so they are left unconsumed.
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public int getActivityTheme() {
        // Reads the default shared preferences on each call; a missing "dark_theme" key counts as
        // false, which gives the light theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false)) {
            return R.style.AppThemeDark;
        }
        return R.style.AppThemeLight;
    }

}
