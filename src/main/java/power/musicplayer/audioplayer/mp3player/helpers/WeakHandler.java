package power.musicplayer.audioplayer.mp3player.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper handler that holds its owner weakly, so pending messages do not keep a finished
 * screen alive; messages are forwarded to the owner while it lives and dropped after.
 */
public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler {

    /** The owner that receives the messages. */
    public interface MessageListener {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T listener = owner.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
