/*
 * Stand-in for the SDK's message bus library (rfmessagingbus), which no registry serves: a small working
 * replacement written from its callers.
 */
package rfmessagingbus.controller;

/** What a notification is about: the SDK puts its web-service type here. */
public class RFMessageNotifyParams {
    private final String notificationType;

    public RFMessageNotifyParams(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationType() {
        return notificationType;
    }
}
