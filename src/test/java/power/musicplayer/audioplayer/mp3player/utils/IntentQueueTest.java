/*
 * Checks that IntentQueue starts service intents one at a time: the first starts at once, later
 * ones wait until startNextQueued reports the running one finished, and they start in arrival
 * order. Once nothing is queued, a finish leaves the queue idle and the next intent starts
 * immediately.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentQueueTest {

    private static Intent service(String action) {
        // An explicit component naming MusicService makes ShadowApplication record the intent as a
        // started service.
        return new Intent(action).setClassName("power.musicplayer.audioplayer.mp3player", "power.musicplayer.audioplayer.mp3player.MusicService");
    }

    @Test
    public void startsOneAtATimeInArrivalOrder() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // The queue is a shared instance, so its state carries across everything this test does.
        IntentQueue queue = IntentQueue.getInstance();

        queue.startOrQueue(app, service("first"));
        queue.startOrQueue(app, service("second"));
        queue.startOrQueue(app, service("third"));
        assertEquals("first", shadow.getNextStartedService().getAction());
        // Second and third are held back while first is still running.
        assertNull(shadow.getNextStartedService());

        queue.startNextQueued(app);
        assertEquals("second", shadow.getNextStartedService().getAction());
        queue.startNextQueued(app);
        assertEquals("third", shadow.getNextStartedService().getAction());
        // The last queued intent still runs: one arriving now waits for it.
        queue.startOrQueue(app, service("fourth"));
        assertNull(shadow.getNextStartedService());
        queue.startNextQueued(app);
        assertEquals("fourth", shadow.getNextStartedService().getAction());
        // Nothing is queued now, so this call starts nothing and leaves the queue idle, which is
        // why fifth starts at once.
        queue.startNextQueued(app);
        assertNull(shadow.getNextStartedService());

        // With the queue drained, the next intent starts at once.
        queue.startOrQueue(app, service("fifth"));
        assertEquals("fifth", shadow.getNextStartedService().getAction());
        // Reporting fifth finished leaves the shared queue drained again.
        queue.startNextQueued(app);
    }
}
