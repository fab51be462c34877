/*
 * Request body holding only a list of session id strings, with plain accessors.
 */
package com.zenrolia.mediktor.lib.model.ws;

import java.util.List;

public class HideSessionsRequest {
    private List<String> sessionIds;

    public List<String> getSessionIds() { return sessionIds; }
    public void setSessionIds(List<String> sessionIds) { this.sessionIds = sessionIds; }
}
