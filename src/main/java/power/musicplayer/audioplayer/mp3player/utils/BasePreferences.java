package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The constructor calls init, so subclass field initialisers have not run yet while init sets
 * prefs.
 */
public abstract class BasePreferences {

    protected SharedPreferences prefs;

    public BasePreferences(Context context) {
        init(context);
    }

    protected abstract void init(Context context);

    /**
     * Each call returns a new editor. The put methods only stage a change, and the caller must
     * apply or commit it or nothing is saved.
     */
    public SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    protected int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    protected SharedPreferences.Editor putInt(String key, int value) {
        return getEditor().putInt(key, value);
    }

    protected String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    protected SharedPreferences.Editor putString(String key, String value) {
        return getEditor().putString(key, value);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    protected SharedPreferences.Editor putBoolean(String key, boolean value) {
        return getEditor().putBoolean(key, value);
    }
}
