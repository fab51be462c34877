/*
 * Lists the two states a group can be in: open or closed.
 */
package com.zenrolia.mediktor.lib.model.support;

public enum GroupStatus {
    OPEN, CLOSED
}
