package com.zenrolia.mediktor.lib.model.vo;

/**
 * The conclusion a session was validated with; custom when the professional wrote their own.
 */
public class SessionConclusionVO {
    private String conclusionId;
    private boolean custom;

    public String getConclusionId() { return conclusionId; }
    public void setConclusionId(String conclusionId) { this.conclusionId = conclusionId; }
    public boolean getCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
}
