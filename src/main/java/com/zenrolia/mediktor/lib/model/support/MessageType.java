/*
 * Lists the kinds of content a message can carry.
 */
package com.zenrolia.mediktor.lib.model.support;

public enum MessageType {
    CHAT, PHOTO, VIDEO, AUDIO, ATTACHMENT, RTC_SIGNAL, VIDEO_ABSOLUTE_URL, PHOTO_ABSOLUTE_URL, STATEMENT, STATEMENT_HISTORY
}
