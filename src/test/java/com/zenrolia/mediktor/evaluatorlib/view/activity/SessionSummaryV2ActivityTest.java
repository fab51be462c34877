/*
 * Robolectric tests of SessionSummaryV2Activity, the screen that shows the results of a finished
 * session. concludedSession drives a live session through SessionBO by answering YES until no
 * statement is left. open launches the activity with the session serialized as JSON in the
 * "currentSession" extra and drains the main looper. banners pulls the banner RecyclerView out of
 * the ViewPager. The tests cover banner order and content, the brief opened from the menu,
 * feedback that sends valuations to the server, the rate dialog over repeated launches, and
 * loading a session by its id. After each test, SdkTestSupport.reset clears the server, the SDK
 * singletons and the bus subscribers.
 */
package com.zenrolia.mediktor.evaluatorlib.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.FeedbackActivity;
import com.zenrolia.mediktor.mediktorui.activity.SessionBriefActivity;
import com.zenrolia.mediktor.mediktorui.adapter.ChatsSummaryBannerViewHolder;
import com.zenrolia.mediktor.mediktorui.adapter.DiseasesSummaryBannerViewHolder;
import com.zenrolia.mediktor.mediktorui.adapter.FeedbackSummaryBannerViewHolder;
import com.zenrolia.mediktor.mediktorui.adapter.ProminentSummaryBannerViewHolder;
import com.zenrolia.mediktor.mediktorui.adapter.RecomendationSummaryBannerViewHolder;
import com.zenrolia.mediktor.mediktorui.adapter.UrgencySummaryBannerViewHolder;
import com.zenrolia.mediktor.mediktorui.fragment.EvaluatorSummaryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionSummaryV2ActivityTest {

    @After
    public void tearDown() {
        // Stops the server started by StatementActivityTest.startSession and clears the SDK
        // singletons. Without this, the next test would see a stale core instance, a stale bus and
        // a stale server URL property.
        SdkTestSupport.reset();
    }

    /** A session of the stand-in answered to its conclusion. */
    private static SessionVO concludedSession() {
        SessionVO session = StatementActivityTest.startSession();
        // The loop ends when the business object has no current statement left, which is the point
        // at which the session has its conclusions.
        while (session.getCurrentStatement() != null) {
            StatementVO statement = session.getCurrentStatement();
            // Answers YES to every statement; the expected banners and the recommendation checked
            // later are whatever the server returns for that path.
            session.setAnswer(new StatementResponseVO(statement, StatementResponseEnum.YES));
            MediktorApp.getBO(SessionBO.class).doAnswerStatement(session);
            // Waits by reference for a different statement object (or null) to replace the one
            // just answered. Without the wait, the next pass would read the same statement and
            // answer it twice.
            SdkTestSupport.await(() -> session.getCurrentStatement() != statement);
        }
        return session;
    }

    private static SessionSummaryV2Activity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in order. Idling the main
        // looper then runs work posted during those steps, such as adapter binding, before the
        // test reads any view.
        SessionSummaryV2Activity activity = Robolectric.buildActivity(SessionSummaryV2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView banners(Activity activity) {
        // Takes the ViewPager's child at index 0 as the banner list, so it relies on the first
        // page being a RecyclerView. The first test confirms there is a single "Summary" tab.
        return (RecyclerView) ((ViewPager) activity.findViewById(R.id.vpPrediagnosticData)).getChildAt(0);
    }

    @Test
    public void summaryShowsTheBannersInTheSessionsOrderAndTheBriefFromTheMenu() {
        SessionVO session = concludedSession();
        SessionSummaryV2Activity activity = open(new Intent().putExtra("currentSession", session.toJsonString()));

        TabLayout tabs = activity.findViewById(R.id.tlPrediagnosticTabs);
        // A concluded session produces exactly one tab.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Summary", tabs.getTabAt(0).getText().toString());
        RecyclerView list = banners(activity);
        // The six holder classes in the order the session's summary order lists them. The last
        // test checks the same item count of 6.
        Class[] expected = {RecomendationSummaryBannerViewHolder.class, DiseasesSummaryBannerViewHolder.class,
                UrgencySummaryBannerViewHolder.class, ProminentSummaryBannerViewHolder.class,
                ChatsSummaryBannerViewHolder.class, FeedbackSummaryBannerViewHolder.class};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // Scrolling and then idling lays out the row, so findViewHolderForAdapterPosition
            // returns a holder instead of null for rows that start off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], list.findViewHolderForAdapterPosition(i).getClass());
        }
        // Scrolls back to the top so that the first row is laid out again before its text is read.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The recommendation banner's item view is itself a TextView showing the conclusion's
        // recommendation text.
        assertEquals(session.getSessionConclusions().getRecommendation(),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_conclusion_sessionbrief);
        // The menu item starts SessionBriefActivity carrying only the session id, not the
        // serialized session.
        Intent brief = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionBriefActivity.class.getName(), brief.getComponent().getClassName());
        assertEquals(session.getSessionId(), brief.getStringExtra("sessionId"));
        SessionBriefActivity briefActivity = Robolectric.buildActivity(SessionBriefActivity.class, brief).setup().get();
        // The brief's WebView is the first child of the first child of fragment_container.
        ViewGroup control = (ViewGroup) ((ViewGroup) briefActivity.findViewById(R.id.fragment_container)).getChildAt(0);
        WebView web = (WebView) control.getChildAt(0);
        // The HTML is loaded asynchronously, so the test waits for loadDataWithBaseURL to have
        // non-null data. It then checks that the data contains the session's reason, "headache".
        SdkTestSupport.await(() -> shadowOf(web).getLastLoadDataWithBaseURL().data != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(session.getReason()));
    }

    @Test
    public void aSummaryKeyOfNoKnownBannerGetsAnEmptyRow() {
        SessionVO session = concludedSession();
        // An unknown key inserted at index 0 still gets a row, but one with height 0. Every known
        // banner shifts down by one, so the recommendation banner moves to position 1.
        session.getSessionConclusions().getSummaryOrder().add(0, "SUMMARY_OTHER_KEY");
        RecyclerView list = banners(open(new Intent().putExtra("currentSession", session.toJsonString())));
        assertEquals(0, list.findViewHolderForAdapterPosition(0).itemView.getHeight());
        assertEquals(RecomendationSummaryBannerViewHolder.class, list.findViewHolderForAdapterPosition(1).getClass());
    }

    @Test
    public void feedbackYesSendsAValuationAndThanksAndNoOpensTheFeedbackScreen() {
        SessionVO session = concludedSession();
        SessionSummaryV2Activity activity = open(new Intent().putExtra("currentSession", session.toJsonString()));
        RecyclerView list = banners(activity);
        // Position 5 is the last of the six banners, the feedback one.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View feedback = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Was this evaluation useful?", ((TextView) feedback.findViewById(R.id.tvFeedbackQuestion)).getText().toString());

        feedback.findViewById(R.id.btFeedbackYes).performClick();
        // The dialog shows right away on the tap, while the valuation request finishes later. That
        // is why the test then polls the server's recorded request names.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SdkTestSupport.await(() -> StatementActivityTest.server.requests.contains("externUserValuation"));

        feedback.findViewById(R.id.btFeedbackNo).performClick();
        // Tapping no sends nothing at once; it starts FeedbackActivity, and the valuation goes out
        // only when the form is submitted.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.fragment_container)).getChildAt(0);
        // Inside fragment_container's first child, index 0 is the text field and index 1 is the
        // send control.
        assertEquals(Arrays.asList("Feedback", "Tell us what we can improve", "Send"), Arrays.asList(form.getTitle().toString(),
                ((EditText) fields.getChildAt(0)).getHint().toString(), ((TextView) fields.getChildAt(1)).getText().toString()));
        ((EditText) fields.getChildAt(0)).setText("not my symptoms");
        fields.getChildAt(1).performClick();
        // Sending finishes the form. The count of 2 runs over the whole request log, so it
        // includes the request from the earlier yes tap.
        assertTrue(form.isFinishing());
        SdkTestSupport.await(() -> StatementActivityTest.server.requests.stream().filter("externUserValuation"::equals).count() == 2);
    }

    @Test
    public void rateDialogFromTheFourthLaunchUntilDeclined() {
        // No server is started here. The session has only an id and feedback is false, so the
        // activity opens without a concluded session.
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get());
        SessionVO session = new SessionVO();
        session.setSessionId("s1");
        Intent intent = new Intent().putExtra("currentSession", session.toJsonString()).putExtra("feedback", false);
        // Across five launches of the same intent, the rate dialog must appear only on the fourth.
        // The fifth launch must show none, so declining stops later prompts.
        for (int launch = 1; launch <= 5; launch++) {
            // Clearing the latest dialog before each launch means that a null afterwards proves
            // this launch showed no dialog.
            ShadowAlertDialog.reset();
            open(intent);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(launch == 4, dialog != null);
            if (dialog != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                // Idling lets the decline be handled before the next launch.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void aSessionFetchedByIdIsAppliedOnlyWhenTheIdMatches() {
        SessionVO session = concludedSession();
        // Built with only the id and stopped before resume, so the summary fragment exists but has
        // not yet received its session.
        ActivityController<SessionSummaryV2Activity> controller = Robolectric.buildActivity(SessionSummaryV2Activity.class,
                new Intent().putExtra("sessionId", session.getSessionId()).putExtra("feedback", true)).create().start().postCreate(null);
        EvaluatorSummaryFragment summary = (EvaluatorSummaryFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        SessionVO other = new SessionVO();
        other.setSessionId("another");
        // A session whose id differs from the one requested is ignored, so the fragment keeps no
        // current session.
        summary.processMessage(null, other);
        assertNull(summary.getCurrentSession());

        // Resuming and showing the activity lets the session requested by id arrive. The test
        // waits for it, then checks the id and all six banners.
        controller.resume().visible();
        SdkTestSupport.await(() -> summary.getCurrentSession() != null);
        assertEquals(session.getSessionId(), summary.getCurrentSession().getSessionId());
        assertEquals(6, banners(controller.get()).getAdapter().getItemCount());
    }
}
