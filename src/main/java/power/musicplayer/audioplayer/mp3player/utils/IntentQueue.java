/*
 * Starts service intents one at a time. The first call starts its intent and marks the queue busy,
 * and later calls wait in FIFO order. Each startNextQueued call, made when the running work
 * finishes, starts the next intent or clears busy. Both methods synchronize on the single
 * instance.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;
import java.util.Queue;

public class IntentQueue {

    private boolean busy;
    private Queue<Intent> pendingIntents = new LinkedList<>();

    private IntentQueue() {
    }

    public static IntentQueue getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void startOrQueue(Context context, Intent intent) {
        // A null context or intent is dropped here, so the queue never holds a null entry.
        if (context == null || intent == null) {
            return;
        }

        if (busy) {
            pendingIntents.offer(intent);
        } else {
            busy = true;
            context.startService(intent);
        }
    }

    public synchronized void startNextQueued(Context context) {
        if (pendingIntents.isEmpty()) {
            busy = false;
            return;
        }

        Intent intent = pendingIntents.poll();
        if (intent == null) {
            busy = false;
            return;
        }

        if (intent != null) {
            context.startService(intent);
        }

        // The started intent runs until its service calls this again, so the queue stays busy.
        busy = true;
    }

    /**
     * The holder class creates the instance the first time getInstance reads it.
     */
    public static final class InstanceHolder {
        public static final IntentQueue instance = new IntentQueue();
    }
}
