/*
 * Answers questions about open RTC groups by reading them through ExternUserGroupBO. For each
 * group it looks at the newest RTC_SIGNAL message, whose body is parsed as JSON with an
 * "operation" field, to find the group or the message whose latest signal matches a given
 * operation. It also gives access to the window of the current activity.
 */
package com.zenrolia.mediktor.lib.business;

import android.app.Activity;
import android.view.Window;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;

import org.json.JSONObject;

public class RTCSignalBO extends GenericBO {

    /**
     * True only when the group's status is OPEN; the looked-up group is used without a null check.
     */
    public boolean isRTCOpen(String groupId) {

        ExternUserGroupVO group = MediktorCoreApp.getBO(ExternUserGroupBO.class).getGroupById(groupId);

        if(group.getStatus() == GroupStatus.OPEN){
            return true;
        }

        return false;
    }

    /**
     * A null list counts the same as an empty one: no open RTC group, so false.
     */
    public boolean shouldWaitingCall() {
        ExternUserGroupVL externUserGroupVL = getOpenRTCGroups();
        if(externUserGroupVL != null && externUserGroupVL.size()>0){
            return true;
        }
        return false;
    }

    public ExternUserGroupVL getOpenRTCGroups() {
       return MediktorCoreApp.getBO(ExternUserGroupBO.class).getRTCGroupsWithStatus(GroupStatus.OPEN);
    }
    /**
     * Looks at open groups in list order and checks only each group's newest signal (offset 0,
     * limit 1). Example: group A's newest signal is "offer" and group B's is "answer"; asking for
     * "answer" returns B even if A has an older "answer". Returns null when nothing matches.
     */
    public ExternUserGroupVO getLastGroupWithLastMessageOfType(String operation) {
        ExternUserGroupVO group = null;

        ExternUserGroupVL openGroups = this.getOpenRTCGroups();
        for (ExternUserGroupVO groupAux: openGroups) {
            MessageVL messages = MediktorCoreApp.getBO(MessageBO.class).getLastMessagesOfType(groupAux.getExternUserGroupId(), MessageType.RTC_SIGNAL, 0, 1);
            if (messages!=null && messages.size()>0) {
                MessageVO message = messages.get(0);
                String bodyStr = message.getBody();
                // A body that is not valid JSON or has no "operation" key throws, and the
                // exception is printed; that group is skipped and the loop goes on.
                try {
                    JSONObject json = new JSONObject(bodyStr);
                    if (json.getString("operation").equals(operation)) {
                        // The group is looked up again by the message's group id rather than
                        // reusing groupAux.
                        group = MediktorCoreApp.getBO(ExternUserGroupBO.class).getGroupById(message.getGroupId());
                        return group;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return group;
    }

    /**
     * Same search as getLastGroupWithLastMessageOfType, but it returns the matching signal message
     * itself, or null.
     */
    public MessageVO getLastMessageOfType(String operation) {
        ExternUserGroupVL openGroups = this.getOpenRTCGroups();
        for (ExternUserGroupVO groupAux: openGroups) {
            MessageVL messages = MediktorCoreApp.getBO(MessageBO.class).getLastMessagesOfType(groupAux.getExternUserGroupId(), MessageType.RTC_SIGNAL, 0, 1);
            if (messages!=null && messages.size()>0) {
                MessageVO message = messages.get(0);
                String bodyStr = message.getBody();
                try {
                    JSONObject json = new JSONObject(bodyStr);
                    if (json.getString("operation").equals(operation)) {

                        return message;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there is no current activity.
     */
    public Window getWindow() {
        Activity activity = MediktorCoreApp.getInstance().getCurrentActivity();
        return activity == null ? null : activity.getWindow();
    }

}
