/*
 * Hosts either the general settings screen or the now-playing style picker, chosen by the intent
 * action read in onCreate. The same action picks the analytics page name in onStart and how back
 * navigation ends the screen: the picker logs the stored now-playing style and finishes, while
 * settings returns to the main screen.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.fragments.SettingsFragment;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.subfragments.StyleSelectorFragment;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;

public class SettingsActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    /**
     * Read from the launching intent; the only value checked is "settings_style_selector", and
     * anything else, including null, means the settings screen.
     */
    String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if(ConfigUtils.needsConfig(this)) {
            applyConfig(this);
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        action = getIntent().getAction();
        // The string constant is the receiver of equals, so a null action is safe and falls to the
        // settings branch.
        if("settings_style_selector".equals(action)) {
            getSupportActionBar().setTitle(R.string.now_playing);
            StyleSelectorFragment fragment = StyleSelectorFragment.newInstance(getIntent().getExtras().getString("style_selector_what"));
            // A recreated screen (after a rotation, say) gets its picker back from the saved state.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        } else {
            getSupportActionBar().setTitle(R.string.settings);
            SettingsFragment fragment = new SettingsFragment();
            // replace, unlike the picker's add, is run on every creation, so a recreated screen
            // swaps in a new settings fragment instead of stacking a second one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The page name follows the action, so the two screens are counted separately.
        Analytics.logPage(SettingsActivity.this, "settings_style_selector".equals(action)?"播放主题选择页面":"设置页面");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button goes through onBackPressed, so both ways out behave the
                // same.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }


    @Override
    public void onBackPressed() {
        if ("settings_style_selector".equals(action)) {
            // Logs the now-playing style stored in the "fragment_id" preferences, falling back to
            // the default id when none has been saved.
            Analytics.logEvent(SettingsActivity.this, "全屏播放器点击情况",
                    "播放器主题名称" , getSharedPreferences("fragment_id", Context.MODE_PRIVATE).getString("nowplaying_fragment_id", "timber7"));
            finish();
        } else {
            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing main screen and closes the
            // activities above it instead of starting a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            SettingsActivity.this.startActivity(intent);
            SettingsActivity.this.finish();
        }
    }
}
