/*
 * Adds to the GenericVO base a single HideSessionsRequest field with a getter and setter, and
 * nothing else.
 */
package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;

public class HideSessionsResponse extends GenericVO {
    private HideSessionsRequest request;

    public HideSessionsRequest getRequest() { return request; }
    public void setRequest(HideSessionsRequest request) { this.request = request; }
}
