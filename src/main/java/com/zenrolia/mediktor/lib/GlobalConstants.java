package com.zenrolia.mediktor.lib;

import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;

public class GlobalConstants {

    /**
     * Absolute URLs stay as they are; relative ones are taken from the server's media folder.
     */
    public static String MEDIA_URL(String mediaUrl) {
        if (mediaUrl == null || mediaUrl.contains("://")) {
            return mediaUrl;
        }
        return EnvironmentEnum.PRO.getUrl() + "media/" + (mediaUrl.startsWith("/") ? mediaUrl.substring(1) : mediaUrl);
    }
}
