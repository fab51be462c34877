/*
 * Stand-in for the SDK's message bus library (rfmessagingbus), which no registry serves: a small working
 * replacement written from its callers.
 */
package rfmessagingbus.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The subscriptions by message class. */
public class RFMessageBus {
    private static final RFMessageBus instance = new RFMessageBus();

    private final Map<Class<?>, List<RFMessageReceiver>> subscribers = new ConcurrentHashMap<>();

    public static RFMessageBus getInstance() {
        return instance;
    }

    public void addSubscriber(Class<? extends RFMessage> messageClass, RFMessageReceiver receiver) {
        List<RFMessageReceiver> list = subscribers.computeIfAbsent(messageClass, c -> new CopyOnWriteArrayList<>());
        if (!list.contains(receiver)) {
            list.add(receiver);
        }
    }

    public void removeSubscriber(Class<? extends RFMessage> messageClass, RFMessageReceiver receiver) {
        List<RFMessageReceiver> list = subscribers.get(messageClass);
        if (list != null) {
            list.remove(receiver);
        }
    }

    /** Drops every subscription of the receiver. */
    public void removeSubscriber(RFMessageReceiver receiver) {
        for (List<RFMessageReceiver> list : subscribers.values()) {
            list.remove(receiver);
        }
    }

    /** The subscribers of the class and of its superclasses up to RFMessage. */
    List<RFMessageReceiver> getSubscribers(Class<?> messageClass) {
        List<RFMessageReceiver> result = new ArrayList<>();
        for (Class<?> c = messageClass; c != null && RFMessage.class.isAssignableFrom(c); c = c.getSuperclass()) {
            List<RFMessageReceiver> list = subscribers.get(c);
            if (list != null) {
                result.addAll(list);
            }
        }
        return result;
    }
}
