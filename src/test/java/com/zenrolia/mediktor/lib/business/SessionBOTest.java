/*
 * Robolectric tests of SessionBO against the local server: running an evaluation session statement
 * by statement, the follow-up calls on a concluded session, the session list and history syncs,
 * and failed requests. One Recorder of GenericVO replies, created in setUp, counts replies for the
 * whole test. awaitReplies(n) waits for the running total to reach n, so each step names the total
 * it expects rather than a count for that call alone. tearDown resets the SDK.
 */
package com.zenrolia.mediktor.lib.business;

import static com.zenrolia.mediktor.lib.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.SdkTestSupport.Recorder;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.ExceptionIgnore;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionConclusionsVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsRequest;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionConclusionResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionHistoryResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionNotificationResponse;
import com.zenrolia.mediktor.lib.model.ws.TextCorrectionResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import mediktorws.MediktorWebServiceStandIn;
import rfmessagingbus.controller.RFMessageNotifyParams;

@RunWith(RobolectricTestRunner.class)
public class SessionBOTest {

    private MediktorWebServiceStandIn server;
    private SessionBO bo;
    private Recorder replies;

    @Before
    public void setUp() {
        server = SdkTestSupport.startServer();
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get());
        bo = MediktorApp.getBO(SessionBO.class);
        // Records every GenericVO reply and its type in two parallel lists, messages and types.
        replies = new Recorder(GenericVO.class);
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    /**
     * Waits until at least count replies have arrived since setUp; the count is a running total.
     */
    private void awaitReplies(int count) {
        await(() -> replies.types.size() >= count);
    }

    /**
     * Answers YES to the current statement and waits until the total reaches replyCount.
     */
    private void answer(SessionVO session, int replyCount) {
        session.setAnswer(new StatementResponseVO(session.getCurrentStatement(), StatementResponseEnum.YES));
        bo.doAnswerStatement(session);
        awaitReplies(replyCount);
    }

    /** A session from the symptom to its conclusions, then every call on it. */
    @Test
    public void evaluationSession() {
        SessionVO session = new SessionVO();
        session.setReason("headache");
        bo.doNewSession(session);
        awaitReplies(1);
        assertEquals("st1", session.getCurrentStatement().getStatementId());
        answer(session, 2);
        assertEquals("st2", session.getCurrentStatement().getStatementId());
        // Reverting returns to st1 as the third reply.
        bo.doRevertStatement(session);
        awaitReplies(3);
        assertEquals("st1", session.getCurrentStatement().getStatementId());
        // Five more YES answers, waiting for totals 4 to 8; before each answer the session is not
        // yet in the local store.
        for (int i = 0; i < 5; i++) {
            assertNull(bo.getSessionById(session.getSessionId()));
            answer(session, 4 + i);
        }
        // After the last answer there is no current statement, the conclusions are set, and the
        // session is now stored with its reason.
        assertNull(session.getCurrentStatement());
        assertEquals("Common cold", session.getSessionConclusions().getConclusions().get(0).getName());
        assertEquals("headache", bo.getSessionById(session.getSessionId()).getReason());

        // Eight calls whose replies bring the total to 16; none of them may carry an error.
        bo.doSessionInfo(session);
        bo.doSessionInfoHtml(session);
        bo.doGetSessionInfoPdf(session);
        ConclusionVO detail = new ConclusionVO();
        detail.setConclusionId("c2");
        bo.doGetConclusionDetail(detail);
        bo.doSendValidationConclusion(new SessionConclusionResponse());
        bo.doSendCorrect(new TextCorrectionResponse());
        bo.doSendSessionNotification(new SessionNotificationResponse());
        HideSessionsResponse hide = new HideSessionsResponse();
        hide.setRequest(new HideSessionsRequest());
        hide.getRequest().setSessionIds(Arrays.asList(session.getSessionId()));
        bo.doSendHide(hide);
        awaitReplies(16);
        for (Object reply : replies.messages) {
            assertFalse(((GenericVO) reply).hasError());
        }
        assertTrue(session.getHtmlMessage().contains("Common cold"));
        assertEquals("Flu", detail.getName());
        assertTrue(Utils.getFile(session.getSessionId() + ".pdf").length() > 100);
        // The first eight requests are the session's own steps, and these eight calls may arrive
        // in any order, so they are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("sessionInfo", "sessionInfoHtml", "sessionPdf", "conclusionDetail", "valuation",
                "textCorrection", "sessionNotification", "hideSessions")), new HashSet<>(server.requests.subList(8, 16)));

        // The dialog is shown on the current activity, with the conclusion text as its message.
        bo.showSessionErrorMessage(session);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertSame(MediktorApp.getInstance().getCurrentActivity(), ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("Your symptoms suggest a common cold.", shadowOf(dialog).getMessage());
    }

    /**
     * Starts a session and answers YES until no statement is left, each time waiting for one more
     * reply than recorded so far.
     */
    private SessionVO conclude(String reason) {
        SessionVO session = new SessionVO();
        session.setReason(reason);
        bo.doNewSession(session);
        awaitReplies(replies.types.size() + 1);
        while (session.getCurrentStatement() != null) {
            answer(session, replies.types.size() + 1);
        }
        return session;
    }

    /** Session list and history syncs, the offline history newest first, unread valuations. */
    @Test
    public void historyAndSessionLists() {
        SessionVO older = conclude("cough");
        SessionVO newer = conclude("fever");
        MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroups();
        await(() -> MediktorApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.CLOSED).size() == 1);
        // Clears the local sessions so the list sync that follows has to restore both from the
        // server.
        bo.removeAllSessions();

        SessionHistoryResponse list = bo.doSyncSessionList();
        await(() -> !bo.syncRunning);
        assertEquals(2, list.getSessionResult().size());
        assertEquals(2, bo.countUnreadValuations());
        assertEquals(2, bo.getSessions().size());
        // A session with conclusions but no date, saved only locally; it ends up last in the
        // history.
        SessionVO undated = new SessionVO();
        undated.setSessionId("undated");
        undated.setSessionConclusions(new SessionConclusionsVO());
        bo.saveSession(undated);

        // The response is filled from local data right away: the newer session, then the older
        // one, then the closed group g2, with the undated session last.
        SessionHistoryResponse history = bo.doSyncNewHistoryList();
        assertEquals(newer.getSessionId(), ((SessionVO) history.getHistoryResult().get(0)).getSessionId());
        assertEquals(older.getSessionId(), ((SessionVO) history.getHistoryResult().get(1)).getSessionId());
        assertEquals("g2", ((ExternUserGroupVO) history.getHistoryResult().get(2)).getExternUserGroupId());
        assertEquals("undated", ((SessionVO) history.getHistoryResult().get(3)).getSessionId());
        await(() -> !bo.syncRunning);
        // After this sync the load-more flag is false.
        assertFalse(MediktorApp.getInstance().getServerInfo().isLoadmorehistory());
        bo.doSyncOldHistoryList();
        await(() -> !bo.syncRunning);
        bo.doSyncOfflineHistory();
        await(() -> !bo.syncRunning);
        bo.doFullSyncHistory();
        await(() -> !bo.syncRunning);
        bo.doSyncHistory();
        await(() -> server.requests.contains("history"));
        // The requests from index 13 on are this test's calls in order: one session list sync,
        // four history syncs, then the history request.
        assertEquals(Arrays.asList("sessionsSync", "historySync", "historySync", "historySync", "historySync", "history"),
                server.requests.subList(13, server.requests.size()));
    }

    /** A history sync asked for while one runs is queued (the session list is then synced); load-more follows the page size. */
    @Test
    public void historySyncQueueingAndLoadMoreFlag() {
        ServerInfoVO info = MediktorApp.getInstance().getServerInfo();
        SessionHistoryResponse first = bo.doSyncNewHistoryList();
        // A second history sync while one is running returns the same response object and only
        // sets syncQueued.
        assertSame(first, bo.doSyncOldHistoryList());
        assertTrue(bo.syncQueued && info.isLoadmorehistory());
        await(() -> server.requests.contains("sessionsSync") && !bo.syncRunning);
        // The queued sync runs as a session list sync, so the server receives exactly two
        // requests.
        assertEquals(Arrays.asList("historySync", "sessionsSync"), server.requests);

        HistoryVL page = new HistoryVL();
        // doGetHistory sets load-more to true until its reply, and the reply then clears it.
        bo.doGetHistory(page, false);
        assertTrue(info.isLoadmorehistory());
        await(() -> !info.isLoadmorehistory());
        // A history reply with 10 sessions sets load-more again.
        for (int i = 0; i < 10; i++) {
            page.add(new SessionVO());
        }
        bo.processMessage(new RFMessageNotifyParams(WebServiceType.WEBSERVICE_HISTORY), page);
        assertTrue(info.isLoadmorehistory());
    }

    /** A request that fails (unknown session, then no server) reaches its subscribers as an error. */
    @Test
    public void failedRequestReachesSubscribersAsError() {
        SessionVO session = new SessionVO();
        session.setSessionId("unknown");
        // A session id the server does not know gets an ExceptionIgnore error on the reply.
        bo.doSessionInfo(session);
        awaitReplies(1);
        assertTrue(session.getError() instanceof ExceptionIgnore);
        // With the server stopped, the new session still reaches the subscribers: the reply is the
        // same object, it carries an error, and its type is sessionNew.
        server.stop();
        SessionVO other = new SessionVO();
        bo.doNewSession(other);
        awaitReplies(2);
        assertTrue(replies.messages.get(1) == other && other.hasError());
        assertEquals("sessionNew", replies.types.get(1));
    }
}
