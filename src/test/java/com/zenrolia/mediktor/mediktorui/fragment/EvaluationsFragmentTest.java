/*
 * Shows EvaluationsFragment on the UiaTestBase host and reads its rows through
 * adapter.getSessionID. A null entry in those rows is a header. One test lists concluded sessions
 * newest first, selects rows by tapping, and deletes them. It then reopens the fragment to check
 * that the deleted session stays hidden after a history sync. The other test pushes a HistoryVL
 * directly and checks how active sessions are grouped by age.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.SdkTestSupport.Recorder;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.ws.SessionHistoryResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;

import org.junit.Test;

import java.util.*;

import rfmessagingbus.controller.RFMessageNotifyParams;

public class EvaluationsFragmentTest extends UiaTestBase {

    /**
     * Not final, so that the test can put in a new instance and open it again.
     */
    private EvaluationsFragment fragment = new EvaluationsFragment();

    private void open() {
        host();
        show(fragment, null);
        // The first load is done once either the empty layout or the list is visible.
        SdkTestSupport.await(() -> fragment.emptyLayout.getVisibility() == View.VISIBLE
                || fragment.recyclerView.getVisibility() == View.VISIBLE);
        frames();
    }

    private List<String> rows() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            ids.add(fragment.adapter.getSessionID(i));
        }
        return ids;
    }

    private View row(int position) {
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(position).performClick();
        frames();
    }

    private boolean deleteShown() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_delete).isVisible();
    }

    @Test
    public void listsActiveSessionsNewestFirstAndHidesSelectedOnes() throws Exception {
        String first = concludedSession("Headache");
        String second = concludedSession("Cough");
        open();
        assertEquals(Arrays.asList(second, first), rows());
        assertEquals("Cough", ((TextView) row(0).findViewById(R.id.tvEvaluationTitle)).getText().toString());

        tap(0);
        tap(1);
        // Tapping row 1 a second time deselects it, so only position 0 stays selected.
        tap(1);
        // getDeletelist holds the adapter positions that are selected.
        assertEquals(Arrays.asList(0), fragment.getDeletelist());
        assertTrue(deleteShown());
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertEquals(Arrays.asList(first), rows());
        assertFalse(deleteShown());
        // Deleting removes the row at once and hides the menu item; the stored session becomes
        // inactive later, hence the await.
        SdkTestSupport.await(() -> !MediktorApp.getBO(SessionBO.class).getSessionById(second).isActive());

        // opened again: the stored sessions show, the hidden one stays hidden, a history reply leaves the list
        fragment = new EvaluationsFragment();
        open();
        assertEquals(Arrays.asList(first), rows());
        // Records each SessionHistoryResponse on the bus, so the test can wait until the sync's
        // reply has arrived.
        Recorder history = new Recorder(SessionHistoryResponse.class);
        MediktorApp.getBO(SessionBO.class).doFullSyncHistory();
        SdkTestSupport.await(() -> !history.messages.isEmpty());
        assertEquals(Arrays.asList(first), rows());
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
    }

    private static SessionVO session(String id, boolean active, int days) {
        SessionVO session = new SessionVO();
        session.setSessionId(id);
        session.setActive(active);
        // The long literal keeps the product from overflowing int: 2190 days × 86,400,000 ≈ 1.9 ×
        // 10^11 ms, far above Integer.MAX_VALUE.
        session.setDate(new Date(System.currentTimeMillis() - days * 86400000L));
        return session;
    }

    @Test
    public void groupsSessionsUnderOneHeaderPerAgeBand() {
        open();
        HistoryVL list = new HistoryVL();
        list.addAll(Arrays.asList(session("week2", true, 12), session("old", true, 6 * 365), session("new", true, 1),
                session("inactive", false, 2), session("month", true, 40), session("week1", true, 10)));
        // Delivers the list to subscribers as if it were the history service's reply.
        list.notifySubscribers(new RFMessageNotifyParams(WebServiceType.WEBSERVICE_HISTORY));
        frames();

        // Sessions at 1, 10, 12 and 40 days are listed newest first; null header rows come before
        // the 10-day and the 40-day sessions; the inactive session and the six-year-old one are
        // left out.
        assertEquals(Arrays.asList("new", null, "week1", "week2", null, "month"), rows());
        // The header text is tmk81 with %TEMPORALIDAD_EVAL% replaced by the tmk23 text.
        assertEquals(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk23")),
                ((TextView) row(4)).getText().toString());
    }
}
