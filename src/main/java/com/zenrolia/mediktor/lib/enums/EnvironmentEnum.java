package com.zenrolia.mediktor.lib.enums;

/**
 * Server environments. Both take their base URL from the system property mediktor.server.url.
 */
public enum EnvironmentEnum {
    DEV, PRO;

    public String getUrl() {
        return System.getProperty("mediktor.server.url", "http://localhost:8765/");
    }
}
