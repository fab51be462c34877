package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vl.SessionVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

import java.util.Date;

/**
 * Which part of the history to fetch: items after sinceDate, or count items before maxDate.
 */
public class SessionHistoryRequest {
    private String externUserId;
    private Date sinceDate;
    private Date maxDate;
    private Integer count;

    public String getExternUserId() { return externUserId; }
    public void setExternUserId(String externUserId) { this.externUserId = externUserId; }
    public Date getSinceDate() { return sinceDate; }
    public void setSinceDate(Date sinceDate) { this.sinceDate = sinceDate; }
    public Date getMaxDate() { return maxDate; }
    public void setMaxDate(Date maxDate) { this.maxDate = maxDate; }
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }

    /** The newest date in the list; null when it has none. */
    public Date calculateSinceDate(SessionVL list) {
        return extremeDate(list, true);
    }

    /** The oldest date in the list; null when it has none. */
    public Date calculateLastDate(SessionVL list) {
        return extremeDate(list, false);
    }

    private static Date extremeDate(SessionVL list, boolean newest) {
        Date result = null;
        if (list != null) {
            for (GenericVO item : list) {
                Date date = item instanceof SessionVO ? ((SessionVO) item).getDate()
                        : item instanceof ExternUserGroupVO ? ((ExternUserGroupVO) item).getLastActivityDate() : null;
                if (date != null && (result == null || date.after(result) == newest)) {
                    result = date;
                }
            }
        }
        return result;
    }
}
