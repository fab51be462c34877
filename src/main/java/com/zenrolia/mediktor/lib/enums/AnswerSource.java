/*
 * Tags where an answer came from with a fixed int code from 0 to 2, read through getValue.
 */
package com.zenrolia.mediktor.lib.enums;

/**
 * Where an answer came from.
 */
public enum AnswerSource {
    USER(0), REASON(1), OBLIGATORY(2);

    private final int value;

    AnswerSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
