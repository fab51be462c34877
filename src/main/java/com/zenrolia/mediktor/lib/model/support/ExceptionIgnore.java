package com.zenrolia.mediktor.lib.model.support;

/**
 * The error carried by a message whose web-service request failed.
 */
public class ExceptionIgnore extends Exception {
    public ExceptionIgnore(String message) {
        super(message);
    }
}
