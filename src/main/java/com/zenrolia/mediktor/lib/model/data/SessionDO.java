package com.zenrolia.mediktor.lib.model.data;

import java.util.Date;

/**
 * One row of the sessions table: the session's id and date plus its JSON.
 */
public class SessionDO {
    public String sessionId;
    public Date date;
    public boolean concluded;
    public String json;
}
