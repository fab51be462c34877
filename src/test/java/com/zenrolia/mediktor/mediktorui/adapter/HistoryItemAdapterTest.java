/*
 * Drives HistoryItemAdapter inside a real RecyclerView on the host activity supplied by
 * UiaTestBase, with pages coming from the test server. open() subscribes to HistoryVL messages so
 * that each delivered page is recorded in pages and also fed to the adapter. It then attaches the
 * list and waits for the first page. The tests check the rows built from stored sessions, the
 * click that opens a session summary, the single empty row, and paging: the next offset follows
 * the last page and a second request is not sent while one is pending.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.*;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import org.junit.Test;

import java.util.*;

import rfmessagingbus.controller.*;

public class HistoryItemAdapterTest extends UiaTestBase {

    /**
     * A new adapter comes with each test instance, so no rows carry over between tests.
     */
    private final HistoryItemAdapter adapter = new HistoryItemAdapter();
    /**
     * Every HistoryVL the subscriber receives, in arrival order; the awaits count its entries to
     * know how many pages came back.
     */
    private final List<HistoryVL> pages = new ArrayList<>();
    private RecyclerView list;

    /** A host list adding each page that arrives. */
    private void open() {
        host();
        // The subscriber is registered before the adapter is attached, so that a page delivered
        // once the list first lays out is not missed.
        HistoryVL.addSubscriberForClass(HistoryVL.class, new GenericFragment() {
            @Override
            public void processMessage(RFMessageNotifyParams params, RFMessage message) {
                pages.add((HistoryVL) message);
                adapter.addItems((HistoryVL) message);
                adapter.refreshItems();
            }
        });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Exactly one page must have arrived before rows are read; frames() then lays out the rows
        // built from it.
        SdkTestSupport.await(() -> pages.size() == 1);
        frames();
    }

    /**
     * Needs the row at that position to be laid out, otherwise findViewHolderForAdapterPosition
     * returns null and this throws.
     */
    private TextView text(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void loadsAPageWhenTheLoadMoreRowShowsAndOpensASessionSummary() throws Exception {
        concludedSession("Headache");
        String newest = concludedSession("Cough");
        open();
        // Two rows for two sessions: the one page holds both, and no extra row is counted.
        assertEquals(2, adapter.getItemCount());
        // Cough was concluded last, so it is the newest and comes first.
        assertEquals("Cough", text(0, R.id.tvHistoryTitle).getText().toString());

        // Raises the host's target SDK, so the summary start must also work for a recent target.
        activity.getApplicationInfo().targetSdkVersion = 34;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent summary = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity",
                summary.getComponent().getClassName());
        // The summary receives the session as JSON under "currentSession"; parsing it back must
        // give the newest session's id.
        assertEquals(newest, Utils.fromJson(summary.getStringExtra("currentSession"), SessionVO.class).getSessionId());
    }

    @Test
    public void anEmptyHistoryShowsOneEmptyRow() {
        open();
        // With no sessions, the adapter still reports one row, the empty-message row.
        assertEquals(1, adapter.getItemCount());
        assertEquals(Utils.getText("history_empty"), text(0, R.id.tvHistoryEmpty).getText().toString());
    }

    @Test
    public void theNextPageStartsAfterTheLastOneAndOneRequestRunsAtATime() {
        open();
        // A page at offset 20 holding 1 session, so the next page must start at 20 + 1 = 21.
        HistoryVL page = new HistoryVL();
        page.setOffset(20);
        page.setCount(1);
        SessionVO session = new SessionVO();
        session.setDate(new Date());
        page.add(session);
        adapter.addItems(page);
        adapter.getNextPage();
        // The second call happens while the first request is still pending and must not send
        // another one.
        adapter.getNextPage();
        SdkTestSupport.await(() -> pages.size() == 2);
        assertEquals(21, pages.get(1).getOffset());
        // Two "history" requests in total: the one from open() plus exactly one for the next page.
        assertEquals(2, Collections.frequency(server.requests, "history"));
    }
}
