/*
 * Stand-in for the SDK's message bus library (rfmessagingbus), which no registry serves: a small working
 * replacement written from its callers.
 */
package rfmessagingbus.controller;

/** Where a receiver gets its notifications: on the main looper, or inline on the notifying thread. */
public enum RFThreadExecutionMode {
    MAIN_THREAD,
    BACKGROUND_BLOCKING
}
