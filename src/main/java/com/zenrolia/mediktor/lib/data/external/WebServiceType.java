/*
 * Holds the method names WebServiceDAO uses. Each constant is appended to the environment URL to
 * form the POST address, and is passed back as the notification type when the call's target is
 * notified. The two attachment names also decide, inside the DAO, whether the file is read and
 * sent as data.
 */
package com.zenrolia.mediktor.lib.data.external;

/**
 * The web-service methods. Each value is the method's path on the server and the notification type
 * of its reply.
 */
public final class WebServiceType {
    public static final String WEBSERVICE_SERVER_INFO = "serverInfo";
    public static final String WEBSERVICE_LOGIN = "login";
    public static final String WEBSERVICE_LOGOUT = "logout";
    public static final String WEBSERVICE_LOCALIZATION = "localization";
    public static final String WEBSERVICE_MESSAGES = "messages";
    /**
     * The single-message send; "messages" is the list sync, which goes through requestSince and so
     * carries sinceDate.
     */
    public static final String WEBSERVICE_MESSAGE = "messageNew";
    public static final String WEBSERVICE_ATTACHMENT_UPLOAD = "attachmentUpload";
    public static final String WEBSERVICE_ATTACHMENT_DOWNLOAD = "attachmentDownload";
    public static final String WEBSERVICE_SESSION_NEW = "sessionNew";
    public static final String WEBSERVICE_SESSION_ANSWER = "sessionAnswer";
    public static final String WEBSERVICE_SESSION_REVERT = "sessionRevert";
    public static final String WEBSERVICE_SESSION_INFO = "sessionInfo";
    public static final String WEBSERVICE_SESSION_INFO_HTML = "sessionInfoHtml";
    public static final String WEBSERVICE_SESSION_PDF = "sessionPdf";
    public static final String WEBSERVICE_CONCLUSION_DETAIL = "conclusionDetail";
    public static final String WEBSERVICE_HISTORY = "history";
    public static final String WEBSERVICE_HISTORY_SYNC = "historySync";
    public static final String WEBSERVICE_SESSIONS_SYNC = "sessionsSync";
    public static final String WEBSERVICE_VALUATION = "valuation";
    public static final String WEBSERVICE_HIDE_SESSIONS = "hideSessions";
    public static final String WEBSERVICE_TEXT_CORRECTION = "textCorrection";
    public static final String WEBSERVICE_SESSION_NOTIFICATION = "sessionNotification";
    /**
     * Sent through requestSince, so its since date is stored under the ExternUserGroupVL class
     * name.
     */
    public static final String WEBSERVICE_GROUPS = "externUserGroups";
    public static final String WEBSERVICE_PRODUCTS = "products";
    public static final String WEBSERVICE_SPECIALTIES = "specialties";
    public static final String WEBSERVICE_SPECIALISTS = "specialists";
    public static final String WEBSERVICE_EXTERN_USER_VALUATION = "externUserValuation";
    /**
     * The grouped-statements request used by doRequestGroupedStatements.
     */
    public static final String WEBSERVICE_OBLIGATORY_STATEMENTS = "groupedStatements";
    public static final String WEBSERVICE_CATEGORY_LIST = "categoryStatements";
    public static final String WEBSERVICE_GLOSSARY = "glossary";

    /**
     * Private, since the class only holds constants.
     */
    private WebServiceType() {
    }
}
