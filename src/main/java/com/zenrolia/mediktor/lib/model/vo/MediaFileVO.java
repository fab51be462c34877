/*
 * Holds a single media URL; it is not a GenericVO.
 */
package com.zenrolia.mediktor.lib.model.vo;

public class MediaFileVO {
    private String mediaURL;

    public String getMediaURL() { return mediaURL; }
    public void setMediaURL(String mediaURL) { this.mediaURL = mediaURL; }
}
