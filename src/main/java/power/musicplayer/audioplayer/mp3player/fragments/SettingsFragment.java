/*
 * Builds the settings screen from an XML preference resource, removes two categories from it, and
 * wires the remaining entries. The wired entries are the language picker, feedback, rate-us
 * dialog, library scan, lock-screen toggle and version summary. Choosing a language stores it,
 * applies the locale, restarts the settings activity and posts a recreate message to the main
 * activity. Dialogs are shown through a DialogHelper created in onCreate, and onPause dismisses
 * them. The theme key read in onCreatePreferences is reused in onViewCreated so the view is styled
 * to match.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rateus.lib.RateUsDialog;
import com.rateus.lib.callback.EventLogger;
import com.rateus.lib.callback.RateCallback;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.ScanActivity;
import power.musicplayer.audioplayer.mp3player.activities.SettingsActivity;
import power.musicplayer.audioplayer.mp3player.feedback.FeedbackHelper;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.DialogHelper;
import power.musicplayer.audioplayer.mp3player.utils.LanguageUtils;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onAttach and used where a context is needed outside the activity getters, such as the
     * language summary and applyLanguage().
     */
    private Context context;
    Preferences appPrefs;
    PreferenceCategory lastFmCategory;
    PreferenceCategory advancedCategory;
    private DialogHelper dialogHolder;
    private final boolean flagOne = false,flagTwo=false,flagThree=false;
    private String themeKey;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onPause() dismisses through dialogHolder, so it has to be created here before any dialog is
        // shown.
        this.dialogHolder = new DialogHelper();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Read once so that onViewCreated styles the view with the same theme key the screen was
        // built with.
        themeKey = ThemeHelper.getThemeKey(getActivity());
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // The root screen is looked up only so the two categories below can be removed from it.
        PreferenceScreen screen = (PreferenceScreen)findPreference("preference_screen_root");
        appPrefs = Preferences.getInstance(getActivity());
        lastFmCategory = (PreferenceCategory) findPreference("last_fm_cat");

        advancedCategory = (PreferenceCategory)findPreference("advanced");
        // Both categories stay referenced in the fields but are no longer shown on the screen.
        screen.removePreference(lastFmCategory);
        screen.removePreference(advancedCategory);

        // Registers this fragment as a shared-preference change listener on the app's Preferences
        // instance.
        Preferences.getInstance(getActivity()).registerListener(this);

        //语言设置
        Preference languagePreference = findPreference("setting_language");
        // Opens the picker and returns false from the click listener.
        languagePreference.setOnPreferenceClickListener(preference -> {
            showLanguageDialog();
            return false;
        });

        // Uses the context stored in onAttach(Context). A negative index means no language has been
        // chosen and shows the default label. A non-negative index must be within
        // LanguageUtils.languages.
        int languageIndex = Preferences.getInstance(context).getLanguage();
        // For example, a stored index of 2 shows LanguageUtils.languages[2] as the summary.
        if(languageIndex >= 0) {
            languagePreference.setSummary(LanguageUtils.languages[languageIndex]);
        }else {
            languagePreference.setSummary(getString(R.string.setting_language_default));
        }

        findPreference("feedback")
                .setOnPreferenceClickListener(preference -> {
                    // Returning true from this and the rate-us listener marks the click as
                    // handled.
                    FeedbackHelper.sendFeedback(getActivity());
                    return true;
                });

        findPreference("rateUs")
                .setOnPreferenceClickListener(preference -> {
                    showRateUsDialog();
                    return true;
                });

        findPreference("toggle_screen_lock_play")
                .setOnPreferenceChangeListener((preference, newValue) -> {
                    // When isAdded() is false the lambda returns false before it logs anything.
                    if(!isAdded()) return false;
                    // Only switching the toggle off is logged. The change is accepted whenever the
                    // fragment is added.
                    if(!(Boolean)newValue){
                        Analytics.logEvent(getActivity(),"锁屏播放器","设置中关闭锁屏","");
                    }
                    return true;
                });

        // The summary shows the app's version name as returned by AppUtils.
        findPreference("version")
                .setSummary(AppUtils.getVersionName(getActivity()));

        findPreference("scan_library")
                .setOnPreferenceClickListener(preference -> {
                    // The scan screen is opened only when isAdded() is true. The lambda returns false
                    // either way.
                    if (isAdded()) {
                        startScanActivity();
                    }
                    return false;
                });
    }

    private void startScanActivity(){
        Intent intent = new Intent(getActivity(),ScanActivity.class);
        getActivity().startActivity(intent);
    }

    private void showRateUsDialog() {
        // Any of the three buttons stores that the user has rated, while onDismiss stores false.
        // Rating-library events and errors are forwarded to Analytics.
        new RateUsDialog().show(getActivity(), new RateCallback() {
            @Override
            public void onPositive() {
                appPrefs.setHasRatedUs(true);
            }

            @Override
            public void onNegative() {
                appPrefs.setHasRatedUs(true);
            }

            @Override
            public void onNeutral() {
                appPrefs.setHasRatedUs(true);
            }

            @Override
            public void onDismiss() {
                appPrefs.setHasRatedUs(false);
            }
        }, new EventLogger() {
            @Override
            public void logEvent(String title, String message, String duration, Long num) {
                Analytics.logEventWithValue(getActivity(), title, message, duration, num);
            }

            @Override
            public void logError(String title, Throwable throwable, boolean isFatal) {
                Analytics.logError(getActivity(), title, throwable, isFatal);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the language dialog, if one is showing, so it does not outlive the paused screen.
        this.dialogHolder.dismissDialog();
    }

    private void showLanguageDialog() {
        // The stored language index preselects the matching item in the single-choice list.
        int language = new Preferences(getActivity()).getLanguage();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).items(LanguageUtils.languages).itemsCallbackSingleChoice(language, (materialDialog, view, which, text) -> {
            applyLanguage(which);
            return false;
        }).title(R.string.change_language_title);
        this.dialogHolder.showDialog(builder.build());
    }

    /**
     * The order matters. The choice is stored and the locale applied before SettingsActivity is
     * started again, so the new screen is built under the new language. This instance is then
     * finished, and MainActivity is notified with MSG_RECREATE.
     */
    private void applyLanguage(int selectedOption) {
        new Preferences(context).setLanguage(selectedOption);
        LanguageUtils.applyLocale(context,selectedOption);
        startActivity(new Intent(context, SettingsActivity.class));
        ((Activity)context).finish();
        // Sent after this activity has been told to finish, so that MainActivity also rebuilds
        // itself under the newly applied locale.
        Message message = Message.obtain();
        message.what = MainActivity.MSG_RECREATE;
        MainActivity.postMessage(message, 0);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // A light theme gets the light divider drawable. Other themes keep the default divider.
        if (AppUtils.isLightTheme(getActivity(), themeKey)) {
            setDivider(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),R.drawable.light_divider, null));
        }

        // Applies the theme engine's styling to the whole preference view with the key captured
        // when the screen was built.
        com.afollestad.appthemeengine.ATE.apply(view, themeKey);
    }
}
