package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.support.GroupStatus;

import java.util.Date;

/**
 * A chat group between the user and a specialist (externUser); rtc marks video-call groups.
 */
public class ExternUserGroupVO extends GenericVO {
    private String externUserGroupId;
    private GroupStatus status;
    private String description;
    private Date date;
    private Date lastActivityDate;
    private boolean rtc;
    private ExternUserVO externUser;

    public String getExternUserGroupId() { return externUserGroupId; }
    public void setExternUserGroupId(String externUserGroupId) { this.externUserGroupId = externUserGroupId; }
    public GroupStatus getStatus() { return status; }
    public void setStatus(GroupStatus status) { this.status = status; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public Date getLastActivityDate() { return lastActivityDate; }
    public void setLastActivityDate(Date lastActivityDate) { this.lastActivityDate = lastActivityDate; }
    public boolean isRtc() { return rtc; }
    public void setRtc(boolean rtc) { this.rtc = rtc; }
    public ExternUserVO getExternUser() { return externUser; }
    public void setExternUser(ExternUserVO externUser) { this.externUser = externUser; }

    /**
     * In the list of the given owner (or of the signed-in user when null) a group is named after the
     * specialist when known; otherwise by its description.
     */
    public String getDescriptionForExternUserId(String ownerExternUserId) {
        boolean otherParty = externUser != null && externUser.getFullName() != null
                && (ownerExternUserId == null || !ownerExternUserId.equals(externUser.getExternUserId()));
        return otherParty ? externUser.getFullName() : description;
    }
}
