package com.zenrolia.mediktor.lib.business;

import static com.zenrolia.mediktor.lib.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.SdkTestSupport.Recorder;
import com.zenrolia.mediktor.lib.model.support.ExceptionIgnore;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsRequest;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionConclusionResponse;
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
        replies = new Recorder(GenericVO.class);
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    private void awaitReplies(int count) {
        await(() -> replies.types.size() >= count);
    }

    private void answer(SessionVO session, int replyCount) {
        session.setAnswer(new StatementResponseVO(session.getCurrentStatement(), StatementResponseEnum.YES));
        bo.doAnswerStatement(session);
        awaitReplies(replyCount);
    }

    /** Job 10: a session from the symptom to its conclusions, then every call on it. */
    @Test
    public void evaluationSession() {
        SessionVO session = new SessionVO();
        session.setReason("headache");
        bo.doNewSession(session);
        awaitReplies(1);
        assertEquals("st1", session.getCurrentStatement().getStatementId());
        answer(session, 2);
        assertEquals("st2", session.getCurrentStatement().getStatementId());
        bo.doRevertStatement(session);
        awaitReplies(3);
        assertEquals("st1", session.getCurrentStatement().getStatementId());
        for (int i = 0; i < 5; i++) {
            assertNull(bo.getSessionById(session.getSessionId()));
            answer(session, 4 + i);
        }
        assertNull(session.getCurrentStatement());
        assertEquals("Common cold", session.getSessionConclusions().getConclusions().get(0).getName());
        assertEquals("headache", bo.getSessionById(session.getSessionId()).getReason());

        bo.doSessionInfo(session);
        bo.doSessionInfoHtml(session);
        bo.doGetSessionInfoPdf(session);
        bo.doGetConclusionDetail(session.getSessionConclusions().getConclusions().get(0));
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
        assertTrue(Utils.getFile(session.getSessionId() + ".pdf").length() > 100);
        assertEquals(new HashSet<>(Arrays.asList("sessionInfo", "sessionInfoHtml", "sessionPdf", "conclusionDetail", "valuation",
                "textCorrection", "sessionNotification", "hideSessions")), new HashSet<>(server.requests.subList(8, 16)));

        bo.showSessionErrorMessage(session);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your symptoms suggest a common cold.", shadowOf(dialog).getMessage());
    }

    /** A request that fails (unknown session, then no server) reaches its subscribers as an error. */
    @Test
    public void failedRequestReachesSubscribersAsError() {
        SessionVO session = new SessionVO();
        session.setSessionId("unknown");
        bo.doSessionInfo(session);
        awaitReplies(1);
        assertTrue(session.getError() instanceof ExceptionIgnore);
        server.stop();
        SessionVO other = new SessionVO();
        bo.doNewSession(other);
        awaitReplies(2);
        assertTrue(replies.messages.get(1) == other && other.hasError());
        assertEquals("sessionNew", replies.types.get(1));
    }
}
