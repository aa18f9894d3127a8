// Stand-in for App Theme Engine's ATEActivity. Before super.onCreate it sets the style from
// the activity's theme customizer (getActivityTheme()), or else the style stored for its key; after the content
// view exists it applies the key's colours to bars and toolbars. When the key's values are edited (or the
// key changes) while it is in the background, it recreates itself on resume.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEMenuItemTintCustomizer;

public class ATEActivity extends AppCompatActivity {

    private String createdKey;
    private long createdRevision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String key = getATEKey();
        int theme = 0;
        if (this instanceof ATEActivityThemeCustomizer) {
            theme = ((ATEActivityThemeCustomizer) this).getActivityTheme();
        }
        if (theme == 0) {
            theme = Config.activityTheme(this, key);
        }
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // Bars first: a subclass's own window set-up after super.onCreate wins over these.
        ATE.applyToBars(this, key);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Recorded here, so values a subclass stores while it is created do not count as an edit.
        createdKey = getATEKey();
        createdRevision = Config.revision(this, createdKey);
        ATE.apply(findViewById(android.R.id.content), createdKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String key = getATEKey();
        if (createdKey != null && (!key.equals(createdKey) || Config.revision(this, key) != createdRevision)) {
            createdKey = key;
            createdRevision = Config.revision(this, key);
            recreate();
        }
    }

    /** The theme key: "dark_theme" when the default preference "dark_theme" is on, else "light_theme". */
    public String getATEKey() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Config.DARK_THEME, false)
                ? Config.DARK_THEME : Config.LIGHT_THEME;
    }

    /** Applies this activity's theme key to the given activity (bars and views). */
    protected void applyTheme(Activity activity) {
        ATE.apply(activity, getATEKey());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if (this instanceof ATEMenuItemTintCustomizer) {
            ATEMenuItemTintCustomizer customizer = (ATEMenuItemTintCustomizer) this;
            for (int index = 0; index < menu.size(); index++) {
                MenuItem item = menu.getItem(index);
                Drawable icon = item.getIcon();
                if (icon != null && customizer.hasMenuItemTint(item.getItemId())) {
                    icon = icon.mutate();
                    icon.setColorFilter(customizer.getMenuItemTint(item.getItemId()), PorterDuff.Mode.SRC_IN);
                    item.setIcon(icon);
                }
            }
        }
        return result;
    }
}
