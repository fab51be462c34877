/*
 * Steps that WebServiceDAO moves a message or its file through.
 */
package com.zenrolia.mediktor.lib.model.support;

public enum SyncStatus {
    NotSent, Sent, Synchronized
}
