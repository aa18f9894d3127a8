package power.musicplayer.audioplayer.mp3player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import fm.last.LastfmStandIn;

import power.musicplayer.audioplayer.mp3player.activities.StartUpActivity;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its launcher does, and shows what is on screen:
 * mvn test -Dtest=Start [-Dmusic=FOLDER] [-Dtaps="Songs;menu:Search;back"]
 * With -Dmusic the media stand-in is registered and filled from the audio files in FOLDER first.
 * Each tap clicks the view showing that text (in a dialog first), "menu:T" picks the options menu
 * item titled T, "back" presses back. After the start and after each tap, the texts on screen are
 * printed and a screenshot is written to target/start-N.png; with a song queued, a second of it
 * then plays and the player's state is printed.
 * -Dlastfm=FOLDER serves artist pictures from FOLDER through the Last.fm stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity current;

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
        current = Robolectric.buildActivity(StartUpActivity.class).setup().get();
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

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void followStartedActivity() {
        idle();
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                idle();
            } catch (ClassNotFoundException | NullPointerException e) {
                System.out.println("== started outside the app: " + next);
                return;
            }
        }
    }

    private void tap(String tap) {
        if (tap.equals("back")) {
            current.onBackPressed();
        } else if (tap.startsWith("menu:")) {
            Menu menu = shadowOf(current).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (tap.substring(5).equals(String.valueOf(item.getTitle()))) {
                    current.onOptionsItemSelected(item);
                    break;
                }
            }
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), tap) : null;
            if (view == null) view = find(current.getWindow().getDecorView(), tap);
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view == null) System.out.println("== nothing to tap: " + tap);
            else view.performClick();
        }
        idle();
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (text.equals(String.valueOf(view.getContentDescription()))) return view;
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

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
