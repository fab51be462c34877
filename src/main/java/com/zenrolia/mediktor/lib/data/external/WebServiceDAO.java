/*
 * Turns each public call into a queued HTTP POST and routes the reply back onto the object the
 * call was made with. A call builds the request JSON from its target, any extra fields and an auth
 * block, and registers an optional Reply keyed by the operation. It then hands the operation to
 * the dispatcher, which later calls startWebsocketRequest. That method posts on a daemon pool
 * thread, then moves back to the main thread to mark the operation sent and run deliver. The
 * replies map is the state shared between queuing and delivery, and deliver acts only while this
 * object is still the singleton.
 */
package com.zenrolia.mediktor.lib.data.external;

import android.os.Handler;
import android.os.Looper;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.data.external.requestQueue.WebServiceRequestQueueDispatcher;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.model.support.ExceptionIgnore;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionConclusionResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionHistoryResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionNotificationResponse;
import com.zenrolia.mediktor.lib.model.ws.TextCorrectionResponse;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * The web service. Each call queues an operation (at most 4 in flight) whose JSON is POSTed to
 * server URL + method off the main thread. On the main thread the reply is loaded into the target,
 * the call's own step runs and the target is notified with the method as type; a failure (HTTP, IO,
 * JSON or an "error" reply) is set on the target as an ExceptionIgnore.
 */
public class WebServiceDAO implements WebServiceRequestQueueDispatcher.WebServiceRequestQueueHandlerCallback {

    /** A call's step after the reply: json is null when the request failed. */
    protected interface Reply {
        /**
         * Throwing on the success path makes deliver treat the reply as failed: the target gets an
         * error and handle is called again with null. A throw during that null call is swallowed.
         */
        void handle(JSONObject json) throws Exception;
    }

    /**
     * Written in this class only by getInstance, which creates it lazily; deliver compares against
     * it and drops operations issued by any other instance.
     */
    private static WebServiceDAO instance;

    /**
     * The queue gets this object as its callback, so startWebsocketRequest is how it starts each
     * operation it lets through.
     */
    private final WebServiceRequestQueueDispatcher dispatcher = new WebServiceRequestQueueDispatcher(this, 4);
    /**
     * Cached pool: threads are made on demand and reused. They are daemon threads, so posts still
     * running do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "mediktor-ws");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper, so loading replies, running Reply steps and notifying targets all
     * happen on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the operation object itself. It is concurrent because entries are put by whichever
     * thread calls request and removed on the main thread in deliver. Calls without a Reply put
     * nothing here.
     */
    private final Map<WebSocketOperation, Reply> replies = new ConcurrentHashMap<>();

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized WebServiceDAO getInstance() {
        if (instance == null) {
            instance = new WebServiceDAO();
        }
        return instance;
    }

    // ---- configuration

    public void doGetServerInfo(ServerInfoVO serverInfo) {
        request(WebServiceType.WEBSERVICE_SERVER_INFO, serverInfo, null);
    }

    public void doLogin(ServerInfoVO serverInfo) {
        request(WebServiceType.WEBSERVICE_LOGIN, serverInfo, null);
    }

    public void doLogout(ServerInfoVO serverInfo) {
        request(WebServiceType.WEBSERVICE_LOGOUT, serverInfo, null);
    }

    public void doRequestLocalization(LocalizationVL localization) {
        request(WebServiceType.WEBSERVICE_LOCALIZATION, localization, null);
    }

    // ---- messages

    /** Marks the message Sent; on failure it goes back to NotSent, on success a server info settles it. */
    public void doRequestMessage(final MessageVO msg) {
        // Saved before queuing, so a stored message reads Sent for as long as the request is
        // outstanding.
        msg.setStatus(SyncStatus.Sent);
        msg.save();
        request(WebServiceType.WEBSERVICE_MESSAGE, msg, json -> {
            if (json == null) {
                msg.setStatus(SyncStatus.NotSent);
                msg.save();
            } else {
                MediktorCoreApp.getBO(ConfigurationBO.class).doGetServerInfo();
            }
        });
    }

    /** Sends the pending messages; the reply's messages are stored as Synchronized. */
    public void doRequestMessages(final MessageVL msgs) {
        // On a good reply, requestSince first moves the class's since date on and then runs this
        // step. By then loadDataFromService has already refilled msgs from the reply, so the loop
        // marks the returned messages.
        requestSince(WebServiceType.WEBSERVICE_MESSAGES, msgs, () -> {
            for (MessageVO msg : msgs) {
                msg.setStatus(SyncStatus.Synchronized);
                msg.save();
            }
        });
    }

    /**
     * Forwards to the one-argument form; none of the flags change the request.
     */
    public void doRequestMessages(MessageVL msgs, boolean paged, boolean scrollDown, boolean store, boolean showError) {
        doRequestMessages(msgs);
    }

    /** Sends the attachment file; the message's file status follows (Sent, then Synchronized or NotSent). */
    public void doUploadMessageAttachment(final MessageVO msg) {
        attachment(WebServiceType.WEBSERVICE_ATTACHMENT_UPLOAD, msg);
    }

    /** Fetches the attachment into its file. */
    public void doDownloadMessageAttachment(final MessageVO msg) {
        attachment(WebServiceType.WEBSERVICE_ATTACHMENT_DOWNLOAD, msg);
    }

    private void attachment(final String method, final MessageVO msg) {
        // Resolved before queuing; the same path is read for an upload and written whenever a
        // reply carries data.
        final File file = Utils.getFile(msg.getFilenameForSystem());
        JSONObject extra = new JSONObject();
        // A read failure is only printed, and the request still goes out without a data field.
        try {
            if (WebServiceType.WEBSERVICE_ATTACHMENT_UPLOAD.equals(method)) {
                extra.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set for both directions before the request is queued.
        msg.setFileStatus(SyncStatus.Sent);
        msg.save();
        request(method, msg, extra, json -> {
            // Any good reply with a data field overwrites the local file, whichever of the two
            // methods was used.
            if (json != null && json.has("data")) {
                Files.write(file.toPath(), Base64.getDecoder().decode(json.getString("data")));
            }
            msg.setFileStatus(json == null ? SyncStatus.NotSent : SyncStatus.Synchronized);
            msg.save();
        });
    }

    // ---- sessions

    /** A concluded session is stored. */
    private Reply saveSession(final SessionVO session) {
        // The conclusions check sees the session after loadDataFromService has filled it from the
        // reply, because deliver loads the target before running the Reply.
        return json -> {
            if (json != null && session.getSessionConclusions() != null) {
                MediktorCoreApp.getBO(SessionBO.class).saveSession(session);
            }
        };
    }

    public void doRequestNewSession(SessionVO session) {
        request(WebServiceType.WEBSERVICE_SESSION_NEW, session, saveSession(session));
    }

    public void doRequestAnswerStatement(SessionVO session) {
        request(WebServiceType.WEBSERVICE_SESSION_ANSWER, session, saveSession(session));
    }

    public void doRequestRevertStatement(SessionVO session) {
        request(WebServiceType.WEBSERVICE_SESSION_REVERT, session, saveSession(session));
    }

    public void doRequestSessionInfo(SessionVO session) {
        request(WebServiceType.WEBSERVICE_SESSION_INFO, session, saveSession(session));
    }

    /** The session's HTML arrives in its htmlMessage. */
    public void doRequestSessionInfoHtml(SessionVO session) {
        request(WebServiceType.WEBSERVICE_SESSION_INFO_HTML, session, null);
    }

    /** The PDF is written to "<sessionId>.pdf" in the app's files dir. */
    public void doDownloadSessionPdf(final SessionVO session) {
        request(WebServiceType.WEBSERVICE_SESSION_PDF, session, json -> {
            if (json != null) {
                // A good reply without a pdf field makes getString throw. Deliver then sets the
                // error on the session and calls this again with null, which writes nothing.
                Files.write(Utils.getFile(session.getSessionId() + ".pdf").toPath(), Base64.getDecoder().decode(json.getString("pdf")));
            }
        });
    }

    public void doRequestConclusionDetail(ConclusionVO conclusion) {
        request(WebServiceType.WEBSERVICE_CONCLUSION_DETAIL, conclusion, null);
    }

    public void doRequestHistory(HistoryVL history, boolean setLoading) {
        request(WebServiceType.WEBSERVICE_HISTORY, history, null);
    }

    /** The synced sessions are stored. */
    private Reply saveSessions(final SessionHistoryResponse response) {
        return json -> {
            if (json != null) {
                // sessionResult is used when present, otherwise historyResult; items that are not
                // sessions are skipped.
                for (GenericVO vo : response.getSessionResult() != null ? response.getSessionResult() : response.getHistoryResult()) {
                    if (vo instanceof SessionVO) {
                        MediktorCoreApp.getBO(SessionBO.class).saveSession((SessionVO) vo);
                    }
                }
            }
        };
    }

    public void doRequestSessionsSync(SessionHistoryResponse response) {
        request(WebServiceType.WEBSERVICE_SESSIONS_SYNC, response, saveSessions(response));
    }

    public void doRequestHistorySync(SessionHistoryResponse response) {
        request(WebServiceType.WEBSERVICE_HISTORY_SYNC, response, saveSessions(response));
    }

    public void doSendValuation(SessionConclusionResponse response) {
        request(WebServiceType.WEBSERVICE_VALUATION, response, null);
    }

    /** Once hidden on the server, the stored sessions it named are saved as inactive. */
    public void doSendHide(final HideSessionsResponse response) {
        request(WebServiceType.WEBSERVICE_HIDE_SESSIONS, response, json -> {
            // A failed hide leaves every stored session unchanged.
            if (json == null) {
                return;
            }
            SessionBO bo = MediktorCoreApp.getBO(SessionBO.class);
            // Ids with no stored session are skipped.
            for (String id : response.getRequest().getSessionIds()) {
                SessionVO session = bo.getSessionById(id);
                if (session != null) {
                    session.setActive(false);
                    bo.saveSession(session);
                }
            }
        });
    }

    public void doSendCorrect(TextCorrectionResponse response) {
        request(WebServiceType.WEBSERVICE_TEXT_CORRECTION, response, null);
    }

    public void doSendSessionNotification(SessionNotificationResponse response) {
        request(WebServiceType.WEBSERVICE_SESSION_NOTIFICATION, response, null);
    }

    // ---- groups, products, specialists, statements

    public void doRequestGroups(ExternUserGroupVL groups) {
        requestSince(WebServiceType.WEBSERVICE_GROUPS, groups, null);
    }

    public void doRequestProducts(ProductVL products) {
        request(WebServiceType.WEBSERVICE_PRODUCTS, products, null);
    }

    public void doRequestSpecialties(SpecialtyVL specialties) {
        request(WebServiceType.WEBSERVICE_SPECIALTIES, specialties, null);
    }

    /** The specialists arrive as the list's items (ExternUserVO). */
    public void doRequestSpecialists(GenericVL<?> specialists) {
        request(WebServiceType.WEBSERVICE_SPECIALISTS, specialists, null);
    }

    public void doSendExternUserValuation(ExternUserValuationVO valuation) {
        request(WebServiceType.WEBSERVICE_EXTERN_USER_VALUATION, valuation, null);
    }

    public void doRequestGroupedStatements(CategoryVL categories) {
        request(WebServiceType.WEBSERVICE_OBLIGATORY_STATEMENTS, categories, null);
    }

    /** The page of a GET-able method (e.g. the glossary). */
    public String getUrl(String method) {
        // Also builds the POST address of every queued operation. It is plain concatenation, so
        // the environment URL must end in '/': base plus "glossary" gives base followed directly
        // by "glossary".
        return MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment().getUrl() + method;
    }

    // ---- the request machinery

    /** A list synced since its class's last sync: the request carries that date, a good reply moves it on. */
    private void requestSince(String method, final GenericVL<?> list, final Runnable onSuccess) {
        // Keyed by the list's runtime class, so all lists of one class share a date. Null means no
        // date has been stored yet.
        Date since = GenericVL.getSinceDate(list.getClass());
        JSONObject extra = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a first sync sends no sinceDate
            // field at all.
            extra.put("sinceDate", since == null ? null : since.getTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(method, list, extra, json -> {
            if (json != null) {
                // The new date is the local clock at the time the reply is handled, and it is
                // stored before onSuccess runs.
                GenericVL.setSinceDate(list.getClass(), new Date());
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        });
    }

    private void request(String method, RFMessage target, Reply reply) {
        request(method, target, new JSONObject(), reply);
    }

    /** The request JSON is the target's JSON, the extra fields and "auth" (ws credentials, user, language). */
    private void request(String method, RFMessage target, JSONObject extra, Reply reply) {
        try {
            // Starts from the target's serialized fields; extra keys of the same name then
            // overwrite them.
            JSONObject json = new JSONObject(Utils.toJson(target));
            for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, extra.get(key));
            }
            MediktorCoreApp app = MediktorCoreApp.getInstance();
            IAppConfigManager config = app.getAppConfigManager();
            // Put last, so it replaces any "auth" field from the target or extra. A null server
            // info, or any other failure while building, surfaces to the caller as
            // IllegalStateException, and nothing is queued.
            json.put("auth", new JSONObject().put("wsUsr", config.getWsUsr()).put("wsPwd", config.getWsPwd())
                    .put("externUserId", app.getExternUserId()).put("language", app.getServerInfo().getLanguage()));
            // A random UUID serves as the request hash, so two identical calls remain separate
            // operations.
            WebSocketOperation op = new WebSocketOperation(method, UUID.randomUUID().toString(), json.toString(), target);
            // Registered before the operation is queued, so the Reply is already in place when the
            // main thread delivers.
            if (reply != null) {
                replies.put(op, reply);
            }
            dispatcher.addNewOperationToQueue(op);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void startWebsocketRequest(final WebSocketOperation op) {
        executor.execute(() -> {
            String body = null;
            Exception error = null;
            try {
                // Any failure here, including a malformed URL, is carried to the main thread
                // instead of being thrown on the pool thread.
                body = post(getUrl(op.getMethod()), op.getRequestJson());
            } catch (Exception e) {
                error = e;
            }
            final String replyBody = body;
            final Exception replyError = error;
            mainHandler.post(() -> {
                // Sent: frees the operation's slot in the queue, on the main thread like every other queue call
                op.setSent(true);
                // Both steps run before deliver, so they happen even when deliver returns early.
                op.notifySubscribers();
                deliver(op, replyBody, replyError);
            });
        });
    }

    private void deliver(WebSocketOperation op, String body, Exception error) {
        if (instance != this) {
            // the SDK was set up again meanwhile: the old instance's replies are dropped
            return;
        }
        RFMessage target = op.getTarget();
        // Removed before anything can throw, so each Reply runs for one delivery only. An early
        // return above leaves the entry in the map and the target unnotified.
        Reply reply = replies.remove(op);
        try {
            if (error != null) {
                throw error;
            }
            // An empty body parses as invalid JSON and takes the error path.
            JSONObject json = new JSONObject(body);
            // A reply with an "error" field counts as a failure even with a 2xx status.
            if (json.has("error")) {
                throw new IOException(json.getString("error"));
            }
            // Only GenericVO targets load the reply; other RFMessage targets just get their error
            // cleared and the notification.
            if (target instanceof GenericVO) {
                ((GenericVO) target).loadDataFromService(op.getMethod(), json);
            }
            // Cleared on success, so an error left by an earlier call on the same target does not
            // linger.
            target.setError(null);
            if (reply != null) {
                reply.handle(json);
            }
        } catch (Exception e) {
            // The message is prefixed with the method, e.g. a 500 on sessionPdf gives "sessionPdf:
            // HTTP 500 " followed by the body.
            target.setError(new ExceptionIgnore(op.getMethod() + ": " + e.getMessage()));
            try {
                if (reply != null) {
                    // The null call lets each call undo its own state, such as setting a message
                    // back to NotSent.
                    reply.handle(null);
                }
            } catch (Exception ignored) {
            }
        }
        // Reached on success and on failure alike, with the method name as the notification type.
        target.notifySubscribers(new RFMessageNotifyParams(op.getMethod()));
    }

    private static String post(String url, String json) throws IOException {
        // A malformed URL throws before the try block, so no connection exists to disconnect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Values are in milliseconds: 10 s to connect and 30 s per read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream completes the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, which may be null; a null stream
            // gives an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) {
                // E.g. a 404 with body "x" becomes IOException "HTTP 404 x".
                throw new IOException("HTTP " + code + " " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
