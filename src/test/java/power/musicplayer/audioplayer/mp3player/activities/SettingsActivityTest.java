/*
 * Checks the settings screen at a fixed 360x720 dp size: each preference's visible effect, a
 * language choice that restarts both the settings and main screens in that language, the style
 * picker after recreation, and a stored language applied at the next start. texts flattens a view
 * tree into one "|"-joined string so a test can look for labels that sit next to each other, and
 * tap from Screens presses a view found by its text. Since Robolectric starts no activity by
 * itself, the tests build the activity each started intent names.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.testing.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.tap;

@Config(qualifiers = "w360dp-h720dp")
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Joining with "|" lets contains check adjacency: "Language|System default" holds only if the
     * language title is immediately followed by its summary.
     */
    static String texts(View view) {
        List<String> texts = Screens.texts(view, new java.util.ArrayList<>());
        return String.join("|", texts);
    }

    @Test
    public void eachPreferenceOfTheScreenWorks() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the main looper's queued work so the preference list is bound before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = settings.getWindow().getDecorView();
        assertTrue(texts(root), texts(root).contains("Language|System default|Lock screen player"));
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) ((AppCompatActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("1.0", screen.findPreference("version").getSummary());

        // One tap is expected to turn each of these switches off, read back through Preferences.
        tap(root, "Lock screen player");
        assertFalse(Preferences.getInstance(settings).isScreenLockPlay());
        tap(root, "Gestures");
        assertFalse(Preferences.getInstance(settings).isGesturesEnabled());

        tap(root, "Rate us");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Declining the rating dialog is still expected to mark the app as rated.
        tap(rate.getWindow().getDecorView(), "No, thanks");
        assertTrue(Preferences.getInstance(settings).hasRatedUs());

        tap(root, "Feedback");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent uses ACTION_SENDTO with a bare "mailto:" and no address in the data.
        assertEquals("mailto:", mail.getDataString());

        tap(root, "Scan music");
        assertEquals(ScanActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenLanguageIsSavedShownAndTheAppComesBackUnderIt() {
        // MainActivity is built first so the test can see that a language change destroys it and
        // brings it back translated.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        tap(settings.getWindow().getDecorView(), "Language");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Español");

        // Español is stored as language index 1, the same value
        // theSavedLanguageAppliesWhenTheAppStartsAgain sets directly.
        assertEquals(1, Preferences.getInstance(settings).getLanguage());
        assertTrue(settings.isFinishing());
        // Settings finishes and starts a fresh copy of itself; the test builds that copy from the
        // started intent.
        Intent again = shadowOf(settings).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(shown.getWindow().getDecorView()).contains("Idioma|Español"));
        // The first MainActivity instance must be destroyed, and the controller's activity must
        // show the tab titles in Spanish.
        assertTrue(home.isDestroyed());
        assertTrue(texts(main.get().getWindow().getDecorView()).contains("Canciones|Listas|Carpetas"));

        tap(shown.getWindow().getDecorView(), "Idioma");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "English");
        // Switching back to English follows the same finish-and-restart path, checked on both
        // screens.
        shown = Robolectric.buildActivity(SettingsActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(shown.getWindow().getDecorView()).contains("Language|English"));
        assertTrue(texts(main.get().getWindow().getDecorView()).contains("Songs|Playlists|Folders"));
    }

    @Test
    public void theStylePickerIsShownOnceAfterTheScreenIsRecreated() {
        // A plain Activity is enough to build the style selector intent that a now-playing screen
        // would send.
        Activity playing = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<SettingsActivity> picker = Robolectric.buildActivity(SettingsActivity.class,
                NavigationHelper.styleSelectorIntent(playing, "style_selector_nowplaying")).setup();
        // Recreation must not add the picker a second time; a duplicate would make the count of
        // "Style 1" views 2.
        picker.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> firstPages = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches views by content description, so the style
        // pages are counted by their description.
        picker.get().getWindow().getDecorView().findViewsWithText(firstPages, "Style 1", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, firstPages.size());
    }

    @Test
    public void theSavedLanguageAppliesWhenTheAppStartsAgain() {
        // The language is stored before any activity exists, so MainActivity has to apply it while
        // it is created.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setLanguage(1);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(home.getWindow().getDecorView()).contains("Canciones|Listas|Carpetas"));
    }
}
