/*
 * Lists the three availability states of an external user.
 */
package com.zenrolia.mediktor.lib.model.support;

public enum ExternUserStatus {
    AVAILABLE, BUSY, UNAVAILABLE
}
