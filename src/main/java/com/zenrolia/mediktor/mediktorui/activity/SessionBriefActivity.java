/*
 * Reuses its parent's web view screen but fills it from the service. onCreate asks SessionBO for
 * the session's HTML, and a callback subscribed to the session object shows it when notified. The
 * parent's onCreate first renders the "body" extra, which the reply then replaces.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.MediktorCallback;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * The brief of the session named by the "sessionId" extra: its HTML from the service.
 */
public class SessionBriefActivity extends StatementDescriptionWebViewActivity {
    protected SessionVO session = new SessionVO();

    protected MediktorCallback htmlCallback = new MediktorCallback() {
        @Override
        public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
            // On an error reply the view keeps whatever the parent showed.
            if (!session.hasError()) {
                showHtml(session.getHtmlMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session.setSessionId(getIntent().getStringExtra("sessionId"));
        // Subscribed before the request is made, so a quick reply cannot be missed.
        session.addSubscriber(htmlCallback);
        MediktorApp.getBO(SessionBO.class).doSessionInfoHtml(session);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed before super.onDestroy, so a late reply no longer reaches this screen's web
        // view.
        session.removeSubscriber(htmlCallback);
        super.onDestroy();
    }
}
