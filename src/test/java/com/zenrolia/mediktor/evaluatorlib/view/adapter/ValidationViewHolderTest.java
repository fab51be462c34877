/*
 * A Robolectric test of ValidationViewHolder hosted outside the evaluator screens. The test
 * inflates item_statement_validation itself and binds it to the first statement of a live session.
 * It checks that yes and no taps set, toggle and replace the session's answer with source REASON,
 * and keep the radio buttons and the holder's response in step. It then rebinds the row, opens the
 * description through the info control and waits for the server to receive each answer.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.enums.AnswerSource;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mediktorws.MediktorWebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ValidationViewHolderTest {

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void yesNoTogglesSendReasonAnswers() {
        MediktorWebServiceStandIn server = SdkTestSupport.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.setUpSdk(host);
        SessionVO session = new SessionVO();
        session.setReason("headache");
        MediktorApp.getBO(SessionBO.class).doNewSession(session);
        // The holder needs a real first statement, so the test waits for the server's reply to the
        // new session.
        SdkTestSupport.await(() -> session.getCurrentStatement() != null);
        StatementVO first = session.getCurrentStatement();

        // a row as a library caller hosts it
        View row = LayoutInflater.from(host).inflate(R.layout.item_statement_validation, null);
        ValidationViewHolder holder = new ValidationViewHolder(row);
        // A null response binds the row as unanswered.
        holder.updateData(session, new StatementResponseVO(first, null));
        RadioButton yes = row.findViewById(R.id.tvVARadio1);
        RadioButton no = row.findViewById(R.id.tvVARadio2);

        // Taps yes, yes, no, yes yield YES, UNK, NO, YES. Tapping yes on a YES clears it to UNK,
        // and tapping no replaces the answer outright.
        int[] taps = {R.id.vYesButton, R.id.vYesButton, R.id.vNoButton, R.id.vYesButton};
        StatementResponseEnum[] sent = {StatementResponseEnum.YES, StatementResponseEnum.UNK, StatementResponseEnum.NO, StatementResponseEnum.YES};
        for (int i = 0; i < taps.length; i++) {
            row.findViewById(taps[i]).performClick();
            // The session's answer is updated synchronously on each click.
            StatementResponseVO answer = session.getAnswer();
            assertEquals(first.getStatementId(), answer.getStatement().getStatementId());
            assertEquals(sent[i], answer.getResponse());
            // Every tap sets the answer source to REASON, whatever the response.
            assertEquals(AnswerSource.REASON.getValue(), answer.getAnswerSource().intValue());
            assertEquals(sent[i] == StatementResponseEnum.YES, yes.isChecked());
            assertEquals(sent[i] == StatementResponseEnum.NO, no.isChecked());
            assertEquals(sent[i], holder.getStResponse().getResponse());
        }
        // a recycled row bound to an unanswered statement; its info opens the description
        holder.updateData(session, new StatementResponseVO(first, null));
        assertFalse(yes.isChecked());
        host.getApplicationInfo().targetSdkVersion = 34;
        row.findViewById(R.id.flInfoContainer).performClick();
        assertNotNull(shadowOf(host).getNextStartedActivity());
        // Each of the four taps sends its own sessionAnswer request. The session must also move
        // past the first statement, which shows that the answers reached the server.
        SdkTestSupport.await(() -> server.requests.stream().filter("sessionAnswer"::equals).count() == 4
                && session.getCurrentStatement() != first);
    }
}
