package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.utils.Utils;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * The grouped (obligatory) statements by category, kept in a file and fetched when the file is missing.
 */
public class GroupedStatementsBO extends GenericBO {

    private static final String FILE = "groupedStatements.json";
    private boolean syncing;

    public GroupedStatementsBO() {
        CategoryVL.addSubscriberForClass(CategoryVL.class, this);
    }

    /** The stored categories (never null); while none are stored, empty and a fetch is started. */
    public CategoryVL getGroupedStatementsFromDisk() {
        CategoryVL stored = Utils.readJsonFile(FILE, CategoryVL.class);
        if (stored == null) {
            doSyncGroupedStatements();
            stored = new CategoryVL();
        }
        return stored;
    }

    /** The reply arrives as a CategoryVL notification (WEBSERVICE_OBLIGATORY_STATEMENTS); one fetch at a time. */
    public void doSyncGroupedStatements() {
        if (!syncing) {
            syncing = true;
            WebServiceDAO.getInstance().doRequestGroupedStatements(new CategoryVL());
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
        if (message instanceof CategoryVL && WebServiceType.WEBSERVICE_OBLIGATORY_STATEMENTS.equals(notifyParams.getNotificationType())) {
            syncing = false;
            if (!message.hasError()) {
                Utils.writeFile(FILE, Utils.toJson(message));
            }
        }
    }
}
