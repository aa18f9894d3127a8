/*
 * Checks through the main screen that renaming an artist, an album or a genre in TaggerDialog
 * reaches the shown lists, and that a change the media library refuses is reported with a toast.
 * Each test writes tagged MP3 files into a temporary folder, loads them into a MediaProvider
 * registered under the "media" authority, then builds MainActivity. The rename helper opens the
 * dialog for one model taken from MusicRepository, types the new name, presses the positive button
 * and waits until the dialog is gone, so the next rename or assertion sees its outcome.
 */
package power.musicplayer.audioplayer.mp3player.tagger;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.providers.media.MediaProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.activities.SearchActivityTest.waitFor;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.texts;

@RunWith(RobolectricTestRunner.class)
public class TaggerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MusicRepository repository = MusicRepository.getInstance();
    private MainActivity main;

    @Test
    public void artistAlbumAndGenreRenamesReachTheLists() throws Exception {
        File music = folder.newFolder("music");
        // Both songs share artist Ann, album One and genre Pop, so each of those lists holds a
        // single entry and get(0) in the renames below picks it.
        TestMedia.song(music, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 5);
        TestMedia.song(music, "b.mp3", "Beta", "Ann", "One", "Pop", 2, 2001, 5);
        TestMedia.addFolder(TestMedia.install(), music);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Genres tab, with the Albums and Artists tabs beside it.
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(5);
        // Idling the main looper lets the pager lay out the chosen tab and its neighbours before
        // their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The old names must be on screen first, or their absence after the renames would prove
        // nothing.
        assertTrue(screenTexts().containsAll(Arrays.asList("Ann", "One", "Pop")));

        // blockingFirst takes the repository's first emitted list.
        rename(repository.getArtists().blockingFirst().get(0), "Anna");
        rename(repository.getAlbums().blockingFirst().get(0), "First");
        rename(repository.getGenres().blockingFirst().get(0), "Jazz");

        // waitFor repeats the check until it holds, since the refreshed lists can arrive after
        // rename has returned.
        waitFor(() -> screenTexts().containsAll(Arrays.asList("Anna", "First", "Jazz")));
        List<String> texts = screenTexts();
        // The old names must be gone, not merely joined by the new ones.
        assertFalse(texts.contains("Ann") || texts.contains("One") || texts.contains("Pop"));
    }

    @Test
    public void renamesTheMediaLibraryRefusesAreReportedAsFailed() throws Exception {
        TestMedia.song(folder.getRoot(), "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 5);
        // RefusingProvider takes the "media" authority here, so every batch the dialog applies
        // fails; addFolder still fills it because only applyBatch is overridden.
        TestMedia.addFolder(Robolectric.setupContentProvider(RefusingProvider.class, "media"), folder.getRoot());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        rename(repository.getArtists().blockingFirst().get(0), "Anna");
        assertEquals("Could not rename", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so the next assertion sees the album rename's own toast rather
        // than the artist's.
        ShadowToast.reset();
        rename(repository.getAlbums().blockingFirst().get(0), "First");
        assertEquals("Could not rename", ShadowToast.getTextOfLatestToast());
    }

    /** A media library that refuses every batch of changes, as on a provider error. */
    public static class RefusingProvider extends MediaProvider {
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                throws OperationApplicationException {
            // Failing the whole batch with OperationApplicationException is how a provider reports
            // a refused set of changes.
            throw new OperationApplicationException("refused");
        }
    }

    /**
     * The edit field is chosen by model type: Artist and Album get their own fields and any other
     * model is treated as a genre. The dialog is looked up by its fragment tag "TaggerDialog"
     * after the looper has run its show.
     */
    private void rename(Serializable model, String name) throws Exception {
        TaggerDialog.newInstance(model).showSafely(main.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        TaggerDialog tagger = (TaggerDialog) main.getSupportFragmentManager().findFragmentByTag("TaggerDialog");
        (model instanceof Artist ? tagger.artistEditText : model instanceof Album ? tagger.albumEditText
                : tagger.genreEditText).setText(name);
        ((MaterialDialog) tagger.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waiting for the fragment to leave the manager means the save has finished before the
        // caller goes on.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TaggerDialog") == null);
    }

    private List<String> screenTexts() {
        // Screens.texts gathers the non-empty texts of shown TextViews across the whole window, in
        // view order.
        return texts(main.getWindow().getDecorView(), new ArrayList<>());
    }

}
