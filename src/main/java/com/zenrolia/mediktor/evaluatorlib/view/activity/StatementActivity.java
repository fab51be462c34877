/*
 * The session is parsed once from the intent, and replyCallback is subscribed to it until
 * onDestroy. showStatement runs on create and after every notification. It either swaps in a new
 * input fragment for the current statement or, when no statement remains, forwards the session as
 * JSON to the summary screen and finishes. The input chosen for a statement depends on the order
 * getInputFragmentClasses returns.
 */
package com.zenrolia.mediktor.evaluatorlib.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.botoneras.BotoneraFullAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.botoneras.BotoneraYesNoAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.MediktorCallback;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * Answers the statements of the session given as JSON in "currentSession": the current statement is
 * shown with the first registered input that accepts it; each reply shows the next one, and a
 * concluded session opens its summary.
 */
public class StatementActivity extends GenericActivity {
    /**
     * Parsed from the intent only in onCreate and handed to each chosen input through setSession.
     */
    protected SessionVO session;
    protected TextView tvStatement;
    /**
     * The input fragment shown now; showStatement replaces it whenever an input accepts the new
     * statement.
     */
    protected GenericAnswerStatementInputFragment input;

    /** The reply to an answer: the next statement, or the same one again after an error. */
    protected MediktorCallback replyCallback = new MediktorCallback() {
        @Override
        public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
            // An error still falls through to showStatement, so the current statement is shown
            // again with a new input.
            if (session.hasError()) {
                Toast.makeText(StatementActivity.this, session.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
            showStatement();
        }
    };

    /** The inputs, asked in this order (their registered replacements are used). */
    protected Class[] getInputFragmentClasses() {
        // Order decides priority: the first class whose fragment accepts the statement wins. For
        // example, a statement that both Yes/No inputs accept gets the Yes/No one.
        return new Class[]{BotoneraYesNoAnswerStatementInputFragment.class, BotoneraFullAnswerStatementInputFragment.class,
                MultiAnswerStatementInputFragment.class, MultiTextAnswerStatementInputFragment.class,
                MultiImageAnswerStatementInputFragment.class};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statement text is inserted at index 1 of the container's parent, so the layout must
        // put R.id.fragment_container inside a ViewGroup.
        tvStatement = new TextView(this);
        ((ViewGroup) findViewById(R.id.fragment_container).getParent()).addView(tvStatement, 1);
        session = Utils.fromJson(getIntent().getStringExtra("currentSession"), SessionVO.class);
        // Subscribed for the activity's lifetime; onDestroy removes it so the session stops
        // calling back into a destroyed screen.
        session.addSubscriber(replyCallback);
        showStatement();
    }

    @Override
    protected void onDestroy() {
        session.removeSubscriber(replyCallback);
        super.onDestroy();
    }

    protected void showStatement() {
        StatementVO statement = session.getCurrentStatement();
        // With no current statement, finish removes this screen from the back stack, and the
        // return skips the input lookup.
        if (statement == null) {
            Intent intent = new Intent(this, MediktorApp.getInstance().getExtendedClass(SessionSummaryV2Activity.class));
            intent.putExtra("currentSession", session.toJsonString());
            startActivity(intent);
            finish();
            return;
        }
        tvStatement.setText(statement.getDescriptionShort());
        // If no class accepts the statement, nothing is replaced: the old input stays while the
        // text already shows the new statement.
        for (Class cls : getInputFragmentClasses()) {
            // A new fragment is created for each class tried, including those that then refuse the
            // statement.
            GenericAnswerStatementInputFragment fragment = (GenericAnswerStatementInputFragment) MediktorApp.getInstance().getNewInstance(cls);
            if (fragment.canGetInputForStatement(statement)) {
                // setSession comes before commitNow, which runs the fragment's creation
                // synchronously, so the fragment has its session when its views are built.
                fragment.setSession(session);
                input = fragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
                // The keyboard is hidden through the window token of the statement text, which is
                // attached to the same window.
                if (fragment.shouldHideKeyboard()) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tvStatement.getWindowToken(), 0);
                }
                return;
            }
        }
    }
}
