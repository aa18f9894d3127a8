package power.musicplayer.audioplayer.mp3player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import fm.last.LastfmStandIn;

import power.musicplayer.audioplayer.mp3player.activities.StartUpActivity;
import power.musicplayer.audioplayer.mp3player.testing.TestApp;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its launcher does, and shows what is on screen:
 * mvn test -Dtest=Start [-Dmusic=FOLDER] [-Dstorage=FOLDER] [-Dtaps="Songs;menu:Search;back"]
 * With -Dmusic the media stand-in is registered and filled from the audio files in FOLDER first;
 * -Dstorage makes FOLDER the device's internal storage.
 * Each tap clicks the view showing that text or content description (in a dialog first), "long:T"
 * long-clicks it, "touch:T" touches it (a finger down and up, for gesture listeners), "id:NAME"
 * clicks the view with that id, "menu:T" picks the options menu item titled T, "screen-off" and
 * "unlock" are the device's screen turning off and the user unlocking it,
 * "type:TEXT" fills the focused text box (in a dialog first), "enter" presses its keyboard
 * action key, "wait:MS" lets that much time pass, "back" presses back; a screen that finishes hands
 * its result to the one that started it. After the start and after each tap, the texts on screen are
 * printed and a screenshot is written to target/start-N.png; with a song queued, a second of it
 * then plays and the player's state is printed.
 * -Dlastfm=FOLDER serves artist pictures from FOLDER through the Last.fm stand-in.
 * -Dprefs="[FILE:]KEY=VALUE,..." stores those values in the app's settings (in the settings file
 * FILE where one is named) before the app starts, as on a device where the app has run before (e.g.
 * when an ad was last shown, or an earlier version's settings): true or false as a boolean, a number
 * as a long, int:N as an int, other text as a string. The ads asked of the ad SDK's stand-in are
 * printed with each screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h760dp", application = Start.Device.class)
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity current;
    private final java.util.ArrayDeque<Object[]> stack = new java.util.ArrayDeque<>();
    private org.robolectric.android.controller.ActivityController<? extends Activity> screen;
    private int adRequests;

    @Test
    public void start() throws Exception {
        String lastfm = System.getProperty("lastfm");
        if (lastfm != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("lastfm_base_url", new LastfmStandIn().start(new File(lastfm))).commit();
        }
        String music = System.getProperty("music", "");
        if (!music.isEmpty()) {
            int added = TestMedia.addFolder(TestMedia.install(), new File(music));
            System.out.println("== media: " + added + " audio files added from " + music);
        }
        // The host creates the playback service the screens bind.
        Robolectric.buildService(MusicService.class).create();
        screen = Robolectric.buildActivity(StartUpActivity.class).setup();
        current = screen.get();
        followStartedActivity();
        show(0);
        String taps = System.getProperty("taps", "");
        int step = 1;
        for (String tap : taps.split(";")) {
            if (tap.trim().isEmpty()) continue;
            System.out.println("== tap: " + tap.trim());
            tap(tap.trim());
            followStartedActivity();
            show(step++);
        }
    }

    /**
     * The app's process on the device the start describes: the storage (-Dstorage) and the settings
     * kept from an earlier run (-Dprefs) are in place before the app starts.
     */
    public static class Device extends TestApp {

        @Override
        public void onCreate() {
            // A comma starts the next setting only where a KEY= follows, so that texts may hold commas.
            for (String pref : System.getProperty("prefs", "").split(",(?=[\\w:]+=)")) {
                if (!pref.contains("=")) continue;
                String key = pref.substring(0, pref.indexOf('=')).trim();
                String value = pref.substring(pref.indexOf('=') + 1).trim();
                SharedPreferences.Editor editor = key.contains(":")
                        ? getSharedPreferences(key.substring(0, key.indexOf(':')), MODE_PRIVATE).edit()
                        : PreferenceManager.getDefaultSharedPreferences(this).edit();
                key = key.substring(key.indexOf(':') + 1);
                if (value.matches("true|false")) editor.putBoolean(key, Boolean.parseBoolean(value));
                else if (value.matches("-?\\d+")) editor.putLong(key, Long.parseLong(value));
                else if (value.matches("int:-?\\d+")) editor.putInt(key, Integer.parseInt(value.substring(4)));
                else editor.putString(key, value);
                editor.commit();
            }
            String storage = System.getProperty("storage", "");
            if (!storage.isEmpty()) {
                org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(storage).toPath());
                // The host's metadata reader knows the length of each audio file there, as a device's does.
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new File(storage).toPath())) {
                    for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                        if (!power.musicplayer.audioplayer.mp3player.utils.MusicUtils.isAudioFile(file.toString())) continue;
                        int seconds = org.jaudiotagger.audio.AudioFileIO.read(file.toFile()).getAudioHeader().getTrackLength();
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.toString(),
                                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            super.onCreate();
        }
    }

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void followStartedActivity() {
        idle();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(current).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                System.out.println("== started outside the app: " + next.intent);
                return;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen beneath goes to the background, as on a device.
                stack.push(new Object[]{screen.pause().stop(), next});
                screen = Robolectric.buildActivity(type, next.intent).setup();
                current = screen.get();
                idle();
            } catch (ClassNotFoundException e) {
                System.out.println("== started outside the app: " + next.intent);
                return;
            }
        }
        // A finished screen hands its result back to the one that started it, which shows again.
        while (current.isFinishing() && !stack.isEmpty()) {
            Object[] top = stack.pop();
            org.robolectric.android.controller.ActivityController<? extends Activity> parentScreen =
                    (org.robolectric.android.controller.ActivityController<? extends Activity>) top[0];
            Activity parent = parentScreen.get();
            ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) top[1];
            if (started.requestCode >= 0) {
                shadowOf(parent).receiveResult(started.intent, shadowOf(current).getResultCode(),
                        shadowOf(current).getResultIntent());
            }
            // It comes back to the foreground (a screen may recreate itself there).
            screen = parentScreen.restart().resume();
            idle();
            current = screen.get();
        }
    }

    private void tap(String tap) throws InterruptedException {
        if (tap.equals("back")) {
            current.onBackPressed();
        } else if (tap.startsWith("type:") || tap.equals("enter")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            android.widget.EditText edit = dialog != null && dialog.isShowing() ? firstEdit(dialog.getWindow().getDecorView()) : null;
            View focused = current.getWindow().getDecorView().findFocus();
            if (edit == null && focused instanceof android.widget.EditText) edit = (android.widget.EditText) focused;
            if (edit == null) edit = firstEdit(current.getWindow().getDecorView());
            if (edit == null) System.out.println("== no text box");
            else if (tap.equals("enter")) edit.onEditorAction(edit.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
            else edit.setText(tap.substring(5));
        } else if (tap.startsWith("wait:")) {
            // On the main looper's clock and in real time, for the work of background threads.
            for (long ms = Long.parseLong(tap.substring(5)); ms > 0; ms -= 50) {
                Thread.sleep(Math.min(ms, 50));
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(ms, 50)));
            }
        } else if (tap.equals("screen-off") || tap.equals("unlock")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                    tap.equals("unlock") ? Intent.ACTION_USER_PRESENT : Intent.ACTION_SCREEN_OFF));
        } else if (tap.startsWith("touch:")) {
            View view = find(current.getWindow().getDecorView(), tap.substring(6));
            if (view == null) {
                System.out.println("== nothing to tap: " + tap);
                return;
            }
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            }
            // Past the double-tap timeout, so that a single tap is confirmed.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        } else if (tap.startsWith("menu:")) {
            MenuItem item = findItem(shadowOf(current).getOptionsMenu(), tap.substring(5));
            if (item == null) System.out.println("== no menu item: " + tap);
            else current.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        } else {
            boolean longClick = tap.startsWith("long:");
            String text = longClick ? tap.substring(5) : tap;
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (view == null) view = find(current.getWindow().getDecorView(), text);
            View found = view;
            // A row of a list (a menu's or a dialog's items) is picked through its list.
            for (View row = view; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
                if (!longClick && row.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    view = null;
                    break;
                }
            }
            while (view != null && !(longClick ? view.isLongClickable() : view.isClickable())) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view == null) { if (found == null) System.out.println("== nothing to tap: " + tap); }
            else if (longClick) view.performLongClick();
            else view.performClick();
        }
        idle();
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        boolean match = view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(view.getContentDescription()))
                || text.startsWith("id:") && view.getId() == view.getResources().getIdentifier(text.substring(3), "id", view.getContext().getPackageName());
        if (match && onScreen(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(int step) throws Exception {
        System.out.println("== screen " + step + ": " + current.getClass().getSimpleName());
        View root = current.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> ads = org.robolectric.shadows.ShadowLog.getLogsForTag("AdSdk");
        for (; adRequests < ads.size(); adRequests++) {
            System.out.println("== " + ads.get(adRequests).msg);
        }
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
        listen();
    }

    /** Lets a second of music play and prints what the player did, with the song the broadcasts named. */
    private void listen() {
        if (MusicController.getQueuePosition() < 0) return;
        long from = MusicController.getPosition();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("== player: " + (PlayerState.currentSong == null ? "?" : PlayerState.currentSong.title)
                + (MusicController.isPlaying() ? ", playing " : ", paused ") + from + " -> " + MusicController.getPosition() + " ms");
    }

    /** The options menu item with that title, in sub-menus too. */
    private static MenuItem findItem(Menu menu, String title) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) return item;
            MenuItem inner = item.hasSubMenu() ? findItem(item.getSubMenu(), title) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private android.widget.EditText firstEdit(View view) {
        if (view instanceof android.widget.EditText && onScreen(view)) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether some of the view shows in its window (pages and rows scrolled away don't). */
    private static boolean onScreen(View view) {
        return view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view)) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
