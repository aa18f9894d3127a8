/*
 * Exercises the song tag editor on two songs that share artist Ann, album One and genre Pop.
 * openEditor launches it through NavigationHelper as the song menu does and waits for its fields
 * to fill, and save presses the visible save item. The tests check that saved tags rewrite the
 * library, that a blank title is refused with a confirmation on leaving, that a save ending while
 * the screen is stopped still closes it, and how the album art changes. pickPicture follows the
 * gallery-then-crop result chain, and albumArt reads back what the media provider serves for the
 * album.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.activities.SearchActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SongTagEditorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queried after each save to see the library as the app now reports it.
     */
    private final MusicRepository repository = MusicRepository.getInstance();
    private Song song;
    /**
     * Kept so a test can drive the editor's lifecycle, such as pause and stop during a save.
     */
    private ActivityController<SongTagEditorActivity> screen;
    private SongTagEditorActivity editor;

    /** Opens the editor on "Alpha" (Ann, One, Pop) as a song menu's "edit tags" does. */
    @Before
    public void openEditor() throws Exception {
        File music = folder.newFolder("music");
        TestMedia.song(music, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 5);
        TestMedia.song(music, "b.mp3", "Beta", "Ann", "One", "Pop", 2, 2001, 5);
        TestMedia.addFolder(TestMedia.install(), music);
        // The first song is Alpha, as the field check in editedTagsAreSavedToTheLibrary confirms.
        song = repository.getSongs().blockingFirst().get(0);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openSongTagEditor(list, song);
        // The intent that openSongTagEditor started is used to build the editor, so its extras are
        // exactly those of a real launch.
        screen = Robolectric.buildActivity(SongTagEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        editor = screen.get();
        // The tags load off the main thread; text in the genre field is taken as the sign that
        // loading has finished.
        waitFor(() -> editor.genreEditText.length() > 0);
    }

    private void save() throws Exception {
        Menu menu = shadowOf(editor).getOptionsMenu();
        // The save item must be visible before it is pressed; it is passed straight to
        // onOptionsItemSelected.
        assertTrue(menu.findItem(R.id.menu_save).isVisible());
        editor.onOptionsItemSelected(menu.findItem(R.id.menu_save));
    }

    @Test
    public void editedTagsAreSavedToTheLibrary() throws Exception {
        assertEquals(Arrays.asList("Alpha", "One", "Ann", "Pop"), Arrays.asList(editor.titleEditText.getText().toString(),
                editor.albumEditText.getText().toString(), editor.artistEditText.getText().toString(),
                editor.genreEditText.getText().toString()));
        editor.titleEditText.setText("Alpha Two");
        editor.albumEditText.setText("First");
        editor.artistEditText.setText("Anna");
        editor.genreEditText.setText("Jazz");
        save();
        // Saving runs in the background, and the editor finishes once it succeeds.
        waitFor(editor::isFinishing);

        assertEquals(app.getString(R.string.tag_edit_success), ShadowToast.getTextOfLatestToast());
        Song saved = repository.getSongs().blockingFirst().get(0);
        assertEquals(Arrays.asList("Alpha Two", "First", "Anna"), Arrays.asList(saved.title, saved.albumName, saved.artistName));
        List<String> albums = new ArrayList<>();
        for (Album album : repository.getAlbums().blockingFirst()) albums.add(album.title);
        // The albums come back as First, now Alpha's, and One, still Beta's, in that order.
        assertEquals(Arrays.asList("First", "One"), albums);
        // Alpha alone moves to Jazz: Beta stays in Pop.
        List<String> genres = new ArrayList<>();
        for (Genre genre : repository.getGenres().blockingFirst()) genres.add(genre.name);
        assertEquals(Arrays.asList("Jazz", "Pop"), genres);
    }

    @Test
    public void anEmptyTitleIsRefusedAndLeavingAsksFirst() throws Exception {
        editor.albumEditText.setText("First");
        // A title of one space is refused like an empty one, and the editor stays open.
        editor.titleEditText.setText(" ");
        save();
        assertEquals(app.getString(R.string.title_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // Back with unsaved edits asks for confirmation in a dialog instead of finishing.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSaveThatEndsWhileTheUserIsAwayStillClosesTheScreen() throws Exception {
        editor.titleEditText.setText("Alpha Two");
        save();
        // The screen is paused and stopped while the save runs; it must still finish, leave no
        // dialog showing and show the success toast.
        screen.pause().stop();
        waitFor(editor::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.tag_edit_success), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the album art, picks a gallery picture and returns the crop started for it. */
    private ShadowActivity.IntentForResult pickPicture() {
        editor.findViewById(R.id.album_art).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery answers with a content URI, and the editor then starts a crop for it, which
        // is the next activity started for a result.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** The bytes of the album's art as the library serves them. */
    private byte[] albumArt() throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(
                Uri.parse("content://media/external/audio/albumart/" + song.albumId))) {
            byte[] read = new byte[8];
            // Reads at most 8 bytes, enough for these short test pictures; copyOf trims the array
            // to the count read, and max(0, ...) turns an end-of-stream -1 into an empty array.
            return Arrays.copyOf(read, Math.max(0, in.read(read)));
        }
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheAlbumArt() throws Exception {
        ShadowActivity.IntentForResult crop = pickPicture();
        // The crop intent carries the output URI, and the test writes the cropped bytes there
        // itself before reporting success.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] picture = {1, 2, 3, 4};
        Files.write(new File(output.getPath()).toPath(), picture);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        save();
        waitFor(editor::isFinishing);
        assertArrayEquals(picture, albumArt());
    }

    @Test
    public void aCancelledCropLeavesTheAlbumArtAsItWas() throws Exception {
        // Gives the album art of its own first, a three-byte file registered through the albumart
        // table, so a cancelled crop can be seen to leave it alone.
        File art = folder.newFile("art.jpg");
        byte[] picture = {5, 6, 7};
        Files.write(art.toPath(), picture);
        ContentValues row = new ContentValues();
        row.put("album_id", song.albumId);
        row.put("_data", art.getPath());
        app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), row);

        ShadowActivity.IntentForResult crop = pickPicture();
        // A cancelled crop returns no data; the following title-only save must keep the art that
        // was there.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        editor.titleEditText.setText("Alpha Two");
        save();
        waitFor(editor::isFinishing);
        assertArrayEquals(picture, albumArt());
    }
}
