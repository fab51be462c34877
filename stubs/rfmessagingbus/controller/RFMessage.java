/*
 * Stand-in for the SDK's message bus library (rfmessagingbus), which no registry serves: a small working
 * replacement written from its callers.
 */
package rfmessagingbus.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A message that notifies its own subscribers and those of its class and superclasses, highest priority
 * first, each on the thread its subscription params name. The bus state is transient, so Gson skips it.
 */
public class RFMessage {
    private transient List<RFMessageReceiver> subscribers = new CopyOnWriteArrayList<>();
    private transient Exception error;

    public static void addSubscriberForClass(Class<? extends RFMessage> messageClass, RFMessageReceiver receiver) {
        RFMessageBus.getInstance().addSubscriber(messageClass, receiver);
    }

    public static void removeSubscriberForClass(Class<? extends RFMessage> messageClass, RFMessageReceiver receiver) {
        RFMessageBus.getInstance().removeSubscriber(messageClass, receiver);
    }

    private List<RFMessageReceiver> ownSubscribers() {
        // Instances made by Gson or reflection skip the field initialiser
        if (subscribers == null) {
            subscribers = new CopyOnWriteArrayList<>();
        }
        return subscribers;
    }

    public void addSubscriber(RFMessageReceiver receiver) {
        if (!ownSubscribers().contains(receiver)) {
            ownSubscribers().add(receiver);
        }
    }

    public void removeSubscriber(RFMessageReceiver receiver) {
        ownSubscribers().remove(receiver);
    }

    public boolean hasError() {
        return error != null;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void notifySubscribers() {
        notifySubscribers(new RFMessageNotifyParams(null));
    }

    public void notifySubscribers(final RFMessageNotifyParams params) {
        List<RFMessageReceiver> receivers = new ArrayList<>(ownSubscribers());
        for (RFMessageReceiver receiver : RFMessageBus.getInstance().getSubscribers(getClass())) {
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }
        receivers.sort(Comparator.comparingInt(RFMessageReceiver::getPriority).reversed());
        for (final RFMessageReceiver receiver : receivers) {
            if (!receiver.isActive()) {
                continue;
            }
            RFMessageSubscriptionParams subscription = receiver.getDefaultSubscriptionParams();
            boolean inline = subscription != null && subscription.getThreadExecutionMode() == RFThreadExecutionMode.BACKGROUND_BLOCKING;
            if (inline || Looper.myLooper() == Looper.getMainLooper()) {
                receiver.processMessage(params, this);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> receiver.processMessage(params, this));
            }
        }
    }
}
