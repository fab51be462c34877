/*
 * Lists the two sex values, male and female.
 */
package com.zenrolia.mediktor.lib.model.support;

public enum Sex {
    MALE, FEMALE
}
