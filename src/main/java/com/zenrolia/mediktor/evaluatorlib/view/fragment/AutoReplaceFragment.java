/*
 * sendSymptom builds a session from the typed reason, subscribes this fragment and asks SessionBO
 * to create it. processMessage reacts only to that exact session object: it unsubscribes and
 * clears newSession, then, if creation succeeded and the fragment is still attached, opens
 * StatementActivity with the session as JSON and finishes the host screen. newSession also keeps a
 * second request from starting while one is pending.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * "How do you feel" input: sending a symptom starts an evaluation and opens its first statement.
 */
public class AutoReplaceFragment extends GenericFragment {

    protected RelativeLayout frameRelativeLayout;
    protected View frameEtHowDoYouFeel;
    protected EditText etHowDoYouFeel;
    /** The session being started; null while none is. */
    protected SessionVO newSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_replace_fragment, container, false);
        frameRelativeLayout = view.findViewById(R.id.frameRelativeLayout);
        frameEtHowDoYouFeel = view.findViewById(R.id.frameEtHowDoYouFeel);
        etHowDoYouFeel = view.findViewById(R.id.etHowDoYouFeel);
        // Arguments are optional; without them the input keeps its layout hint.
        if (getArguments() != null) {
            etHowDoYouFeel.setHint(getArguments().getString("hint"));
        }
        // Any editor action, not only send or done, calls sendSymptom; returning true consumes the
        // action.
        etHowDoYouFeel.setOnEditorActionListener((v, actionId, event) -> {
            sendSymptom();
            return true;
        });
        return view;
    }

    /** Starts a session with the typed text as its reason; an empty text is refused. */
    protected void sendSymptom() {
        String reason = etHowDoYouFeel.getText().toString().trim();
        // A pending session blocks new sends, so repeated actions while waiting start no second
        // request.
        if (reason.isEmpty() || newSession != null) {
            return;
        }
        newSession = new SessionVO();
        newSession.setReason(reason);
        // Subscribed before the request is made, so the notification for this session reaches
        // processMessage.
        newSession.addSubscriber(this);
        MediktorApp.getBO(SessionBO.class).doNewSession(newSession);
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        // An identity comparison: only notifications carrying this very session object count, and
        // all others are ignored.
        if (message != newSession) {
            return;
        }
        SessionVO session = newSession;
        // Unsubscribing and clearing come before the checks, so after an error or a detach the
        // user can send again.
        session.removeSubscriber(this);
        newSession = null;
        // A null activity means the fragment is detached, so no screen is opened.
        if (session.hasError() || getActivity() == null) {
            return;
        }
        MediktorApp app = MediktorApp.getInstance();
        Intent intent = new Intent(getActivity(), app.getExtendedClass(StatementActivity.class));
        intent.putExtra("currentSession", session.toJsonString());
        startActivity(intent);
        // Finishing the host removes the search screen, so going back from the statements does not
        // return to it.
        getActivity().finish();
    }
}
