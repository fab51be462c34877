/*
 * Bundles a feedback report; every field is set once by the constructor and has no accessor, so
 * the values can only be read reflectively.
 */
package com.zenrolia.mediktor.lib.model.vo;

/**
 * User feedback of a given type (e.g. "UNKNOWN_WORDS_ANDROID") about a session.
 */
public class FeedbackVO extends GenericVO {
    private String externUserId;
    private String sessionId;
    private String type;
    private String title;
    private String description;
    private String value;

    /**
     * Arguments are stored as given, nulls included.
     */
    public FeedbackVO(String externUserId, String sessionId, String type, String title, String description, String value) {
        this.externUserId = externUserId;
        this.sessionId = sessionId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.value = value;
    }
}
