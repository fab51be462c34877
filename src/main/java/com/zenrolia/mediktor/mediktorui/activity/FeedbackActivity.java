/*
 * Builds a comment form in code, a text field plus a send button, inside the fragment container of
 * the GenericActivity layout, with labels from Utils.getText. Pressing send wraps the typed text
 * in an ExternUserValuationVO with a fixed low score. It then hands the valuation to ExternUserBO
 * and closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

/**
 * Feedback after a summary that did not help: the user's comment is sent as a low session valuation.
 */
public class FeedbackActivity extends GenericActivity {
    /**
     * Holds the typed comment; it is read only when send is pressed.
     */
    protected EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Utils.getText("feedback_title"));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        etFeedback = new EditText(this);
        etFeedback.setHint(Utils.getText("feedback_hint"));
        Button send = new Button(this);
        send.setText(Utils.getText("send"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        form.addView(etFeedback);
        form.addView(send);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(form);
    }

    protected void sendFeedback() {
        ExternUserValuationVO valuation = new ExternUserValuationVO();
        valuation.setTitle("sessionValuation");
        valuation.setDescription(etFeedback.getText().toString());
        // The score is always 1.0 whatever is typed, and an empty field is sent as an empty
        // description.
        valuation.setValuation(1.0);
        MediktorApp.getBO(ExternUserBO.class).doValuation(valuation);
        // Finishes right after handing off the valuation; no reply is awaited or shown.
        finish();
    }
}
