/*
 * Keeps the chat groups in a JSON file and answers queries from it. doSyncGroups asks the server
 * for groups, and the reply comes back on the bus as an ExternUserGroupVL. processMessage merges
 * that reply into the stored list and writes it back. Every read parses the file again, so callers
 * see a merge as soon as it is written.
 */
package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * The user's chat groups, kept in a file. A sync gets the groups changed since the last one, merged
 * by id.
 */
public class ExternUserGroupBO extends GenericBO {

    private static final String FILE = "groups.json";

    public ExternUserGroupBO() {
        // Subscribes to ExternUserGroupVL notifications so that group replies reach
        // processMessage.
        ExternUserGroupVL.addSubscriberForClass(ExternUserGroupVL.class, this);
    }

    public void doSyncGroups() {
        WebServiceDAO.getInstance().doRequestGroups(new ExternUserGroupVL());
    }

    private ExternUserGroupVL getGroups() {
        // When readJsonFile gives null, an empty list stands in, so the queries below never get
        // null from here.
        ExternUserGroupVL groups = Utils.readJsonFile(FILE, ExternUserGroupVL.class);
        return groups != null ? groups : new ExternUserGroupVL();
    }

    /** Never null. */
    public ExternUserGroupVL getGroupsWithStatus(GroupStatus status) {
        ExternUserGroupVL result = new ExternUserGroupVL();
        for (ExternUserGroupVO group : getGroups()) {
            if (group.getStatus() == status) {
                result.add(group);
            }
        }
        return result;
    }

    /** The video-call groups with the status; never null. */
    public ExternUserGroupVL getRTCGroupsWithStatus(GroupStatus status) {
        ExternUserGroupVL result = new ExternUserGroupVL();
        for (ExternUserGroupVO group : getGroupsWithStatus(status)) {
            if (group.isRtc()) {
                result.add(group);
            }
        }
        return result;
    }

    /** null when unknown. */
    public ExternUserGroupVO getGroupById(String groupId) {
        for (ExternUserGroupVO group : getGroups()) {
            if (group.getExternUserGroupId().equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
        if (message instanceof ExternUserGroupVL && !message.hasError()
                && WebServiceType.WEBSERVICE_GROUPS.equals(notifyParams.getNotificationType())) {
            ExternUserGroupVL groups = getGroups();
            for (ExternUserGroupVO group : (ExternUserGroupVL) message) {
                // Drops every stored group with the incoming id, walking backwards so that a
                // removal does not shift the next index to check, then appends the new one. Stored
                // [A, B] with incoming [B'] becomes [A, B']: an updated group moves to the end.
                for (int i = groups.size() - 1; i >= 0; i--) {
                    if (groups.get(i).getExternUserGroupId().equals(group.getExternUserGroupId())) {
                        groups.remove(i);
                    }
                }
                groups.add(group);
            }
            // The whole merged list is rewritten, not just the changes.
            Utils.writeFile(FILE, Utils.toJson(groups));
        }
    }
}
