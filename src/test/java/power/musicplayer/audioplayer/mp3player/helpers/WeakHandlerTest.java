/*
 * Checks that a WeakHandler built around a live MessageListener delivers a delayed message to it
 * on the main looper once Robolectric's clock reaches the delay.
 */
package power.musicplayer.audioplayer.mp3player.helpers;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeakHandlerTest {

    /**
     * Records each received message's what code in arrival order.
     */
    static class Owner implements WeakHandler.MessageListener {
        final List<Integer> received = new ArrayList<>();

        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
        }
    }

    @Test
    public void messagesReachALivingOwnerOnTheMainLooper() {
        Owner owner = new Owner();
        WeakHandler<Owner> handler = new WeakHandler<>(owner);

        handler.sendEmptyMessageDelayed(101, 500);
        // Advancing exactly 500 ms runs the message due at 500.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);

        assertEquals(Collections.singletonList(101), owner.received);
    }
}
