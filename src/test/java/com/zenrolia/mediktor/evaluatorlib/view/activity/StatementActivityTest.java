/*
 * Robolectric tests of StatementActivity, which shows a session's current statement together with
 * an answer-input fragment that depends on the statement. startSession starts the server, builds
 * the SDK and opens a session with reason "headache"; SessionSummaryV2ActivityTest reuses it and
 * reads the shared static server field. open passes the session as JSON, and input waits until
 * activity.input holds the wanted fragment class. row, tap and checked reach into that fragment's
 * RecyclerView rows. One test walks a live session through each input type to the summary, and the
 * others use sessions built by craftedSession to test answer limits, the image grid and the info
 * button.
 */
package com.zenrolia.mediktor.evaluatorlib.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.botoneras.BotoneraFullAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.botoneras.BotoneraYesNoAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.MediaFileVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mediktorws.MediktorWebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StatementActivityTest {
    /**
     * Static so that SessionSummaryV2ActivityTest can read the request log of the server started
     * here. It is replaced on each startSession call.
     */
    static MediktorWebServiceStandIn server;

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    /** The SDK on a started stand-in, and a new session from it showing its first statement. */
    static SessionVO startSession() {
        // The server is started before the SDK is built, as every caller in these tests does.
        server = SdkTestSupport.startServer();
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get());
        SessionVO session = new SessionVO();
        session.setReason("headache");
        // Creating the session and syncing localization are both asynchronous requests, so their
        // results are awaited together below.
        MediktorApp.getBO(SessionBO.class).doNewSession(session);
        MediktorApp.getBO(ConfigurationBO.class).doSyncLocalization();
        // The second condition detects a finished localization sync: Utils.getText stops returning
        // its own key. Without it, assertions on translated text such as the toast could see raw
        // keys.
        SdkTestSupport.await(() -> session.getCurrentStatement() != null && !Utils.getText("si").equals("si"));
        return session;
    }

    static StatementActivity open(SessionVO session) {
        Intent intent = new Intent().putExtra("currentSession", session.toJsonString());
        // Each call builds a new activity instance from the session's JSON. Repeated calls in one
        // test give independent activities.
        StatementActivity activity = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends GenericAnswerStatementInputFragment> T input(StatementActivity activity, Class<T> cls) {
        // The activity replaces its input fragment as statements advance. This polls until the
        // fragment has exactly the requested class (a subclass does not match), then casts it.
        SdkTestSupport.await(() -> activity.input.getClass() == cls);
        return cls.cast(activity.input);
    }

    private static View row(GenericAnswerStatementInputFragment input, int rvId, int position) {
        RecyclerView list = input.getView().findViewById(rvId);
        // The row must already be laid out. Otherwise findViewHolderForAdapterPosition returns
        // null and this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(GenericAnswerStatementInputFragment input, int position, int buttonId) {
        row(input, R.id.rvMultiRespuesta, position).findViewById(buttonId).performClick();
        // Idling after the click applies adapter updates caused by the tap, such as checking and
        // dimming, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(GenericAnswerStatementInputFragment input, int position) {
        // cbVARadio1 is the checkbox in a row of the multi-text list.
        return ((CheckBox) row(input, R.id.rvMultiRespuesta, position).findViewById(R.id.cbVARadio1)).isChecked();
    }

    @Test
    public void eachStatementIsAnsweredThroughItsInputUntilTheSummary() {
        SessionVO session = startSession();
        StatementActivity activity = open(session);

        // The first two statements use button inputs, where a single tap answers and advances.
        input(activity, BotoneraYesNoAnswerStatementInputFragment.class).getView().findViewById(R.id.btnNewSiAlone).performClick();
        input(activity, BotoneraFullAnswerStatementInputFragment.class).getView().findViewById(R.id.btnNewQuizasSi).performClick();

        // multi: every row needs yes or no before continuing
        MultiAnswerStatementInputFragment multi = input(activity, MultiAnswerStatementInputFragment.class);
        // Idles so the list binds its rows before tap looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(multi, 0, R.id.vYesButton);
        multi.getView().findViewById(R.id.btContinue).performClick();
        // Continue is refused with a toast while rows 1 and 2 are still unanswered, and the same
        // fragment stays.
        assertEquals("Please answer every item", ShadowToast.getTextOfLatestToast());
        tap(multi, 1, R.id.vNoButton);
        tap(multi, 2, R.id.vNoButton);
        multi.getView().findViewById(R.id.btContinue).performClick();

        // multi-text, limit 2: checkbox rows; at the limit other rows are refused and dimmed, a chosen row clears
        MultiTextAnswerStatementInputFragment text = input(activity, MultiTextAnswerStatementInputFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox box = row(text, R.id.rvMultiRespuesta, 0).findViewById(R.id.cbVARadio1);
        assertEquals(View.VISIBLE, box.getVisibility());
        // This tap is not followed by an idle, so the checkbox must be updated synchronously by
        // the click.
        row(text, R.id.rvMultiRespuesta, 0).findViewById(R.id.vYesButton).performClick();
        assertTrue(box.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        tap(text, 1, R.id.vYesButton);
        // With rows 0 and 1 checked, the limit of 2 is reached and row 2 is dimmed to 0.5. Tapping
        // row 2 is then refused. Unchecking row 0 drops the count to 1 and restores row 2 to alpha
        // 1, so row 2 can be chosen, leaving rows 1 and 2 checked.
        assertEquals(0.5f, row(text, R.id.rvMultiRespuesta, 2).getAlpha(), 0);
        tap(text, 2, R.id.vYesButton);
        assertFalse(checked(text, 2));
        tap(text, 0, R.id.vYesButton);
        assertFalse(checked(text, 0));
        assertEquals(1f, row(text, R.id.rvMultiRespuesta, 2).getAlpha(), 0);
        tap(text, 2, R.id.vYesButton);
        assertTrue(checked(text, 1) && checked(text, 2));
        text.getView().findViewById(R.id.btContinue).performClick();

        MultiImageAnswerStatementInputFragment image = input(activity, MultiImageAnswerStatementInputFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping cell 1 marks inner response 1 as YES, which the session's answer shows after
        // Continue.
        row(image, R.id.rvMultiImage, 1).findViewById(R.id.grid_item_image).performClick();
        image.getView().findViewById(R.id.btContinue).performClick();
        List<StatementResponseVO> rows = activity.session.getAnswer().getInnerResponses();
        assertEquals(StatementResponseEnum.YES, rows.get(1).getResponse());

        // The summary starts only after the last answer's reply arrives, so the test waits for a
        // started intent.
        SdkTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionSummaryV2Activity.class.getName(), summary.getComponent().getClassName());
        SessionVO concluded = Utils.fromJson(summary.getStringExtra("currentSession"), SessionVO.class);
        assertNotNull(concluded.getSessionConclusions());
        // One sessionAnswer request per answered statement: yes/no, full, multi, multi-text and
        // image.
        assertEquals(5, server.requests.stream().filter("sessionAnswer"::equals).count());
    }

    /** A session whose current statement has rows m0..m(n-1), the first answered YES. */
    static SessionVO craftedSession(int questionType, Integer max, int rows) {
        StatementVO statement = new StatementVO();
        statement.setStatementId("m");
        // Within these tests, type 5 gives the text list (rvMultiRespuesta) and types 3 and 4 give
        // the image grid (rvMultiImage).
        statement.setQuestionType(questionType);
        // max may be null; the grid test passes null to leave the limit unset.
        statement.setMultiAnswerMaxCount(max);
        List<StatementResponseVO> inner = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            StatementVO row = new StatementVO();
            row.setStatementId("m" + i);
            row.setDescriptionShort("row " + i);
            // Each row gets an empty, non-null media file list.
            row.setMediaFileVL(new ArrayList<MediaFileVO>());
            // Row 0 starts as YES, so a test can show that choosing another row under a limit of 1
            // resets row 0 to UNK.
            inner.add(new StatementResponseVO(row, i == 0 ? StatementResponseEnum.YES : StatementResponseEnum.UNK));
        }
        statement.setInnerStatementList(inner);
        SessionVO session = new SessionVO();
        // No server is started for crafted sessions, so the tests check answers on
        // activity.session rather than in a request log.
        session.setSessionId("crafted");
        session.setCurrentStatement(statement);
        return session;
    }

    @Test
    public void aLimitOfOneHidesContinueAndAChoiceReplacesTheAnswerAndSendsIt() {
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get());
        StatementActivity text = open(craftedSession(5, 1, 2));
        // With a limit of 1 there is no Continue button and no row checkbox: a single tap both
        // chooses and answers.
        assertEquals(View.GONE, text.input.getView().findViewById(R.id.btContinue).getVisibility());
        assertEquals(View.GONE, row(text.input, R.id.rvMultiRespuesta, 0).findViewById(R.id.cbVARadio1).getVisibility());
        row(text.input, R.id.rvMultiRespuesta, 1).findViewById(R.id.vYesButton).performClick();

        StatementActivity image = open(craftedSession(3, 1, 2));
        assertEquals(View.GONE, image.input.getView().findViewById(R.id.btContinue).getVisibility());
        row(image.input, R.id.rvMultiImage, 1).findViewById(R.id.grid_item_image).performClick();

        // For both inputs, the answer refers to the parent statement "m", the preset YES on row 0
        // is now UNK, and the tapped row 1 is YES.
        for (StatementResponseVO answer : new StatementResponseVO[]{text.session.getAnswer(), image.session.getAnswer()}) {
            assertEquals("m", answer.getStatement().getStatementId());
            assertEquals(StatementResponseEnum.UNK, answer.getInnerResponses().get(0).getResponse());
            assertEquals(StatementResponseEnum.YES, answer.getInnerResponses().get(1).getResponse());
        }
    }

    @Test
    public void aLimitOfZeroBlocksNoImageAndTheInfoButtonOpensTheDescription() {
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get());
        StatementActivity image = open(craftedSession(4, 0, 2));
        View cell = row(image.input, R.id.rvMultiImage, 1);
        // A limit of 0 does not block anything: the blocking layer over a cell stays hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.blockingLayer).getVisibility());
        image.getApplicationInfo().targetSdkVersion = 34;
        cell.findViewById(R.id.grid_info_button).performClick();
        // The info button starts the description screen rather than choosing the cell.
        assertEquals(StatementDescriptionWebViewActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageGridColumnsFollowTheRowCountAndOrientation() {
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get());
        // Pairs of {row count, expected span count}. In portrait, 3 or 4 rows give 2 columns and 7
        // rows give 3. In landscape, 4 rows give 4 and 5 rows give 6.
        int[][] portrait = {{3, 2}, {4, 2}, {7, 3}};
        int[][] landscape = {{4, 4}, {5, 6}};
        for (int[][] cases : new int[][][]{portrait, landscape}) {
            if (cases == landscape) {
                // The qualifier change lasts for the rest of the test, so the portrait cases must
                // run first.
                RuntimeEnvironment.setQualifiers("+land");
            }
            for (int[] c : cases) {
                StatementActivity activity = open(craftedSession(4, null, c[0]));
                // Type 4 with a null limit must still produce the image fragment before its grid
                // is read.
                assertSame(MultiImageAnswerStatementInputFragment.class, activity.input.getClass());
                RecyclerView grid = activity.input.getView().findViewById(R.id.rvMultiImage);
                assertEquals(c[1], ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            }
        }
    }
}
