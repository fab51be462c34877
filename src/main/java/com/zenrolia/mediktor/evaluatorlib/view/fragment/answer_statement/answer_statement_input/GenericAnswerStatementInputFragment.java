package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * Base of the inputs that answer a session's current statement. The host sets the session before
 * showing the input; an answer is set on the session and sent through SessionBO.
 */
public abstract class GenericAnswerStatementInputFragment extends GenericFragment {
    protected SessionVO session;
    protected StatementVO statement;

    /** Takes the session's current statement as the one to answer. */
    public void setSession(SessionVO session) {
        this.session = session;
        this.statement = session.getCurrentStatement();
        initData();
    }

    protected void statementWasAnsweredWith(StatementResponseVO response) {
        session.setAnswer(response);
        MediktorApp.getBO(SessionBO.class).doAnswerStatement(session);
    }

    public abstract boolean isStatementAnswerOk();

    public abstract void updateLayout();

    public abstract void refreshLayout();

    public abstract boolean canGetInputForStatement(StatementVO statement);

    /** Shows a stored response. */
    public abstract void initData(StatementResponseVO response);

    /** Prepares the input for the statement. */
    public abstract void initData();

    public boolean shouldHideKeyboard() {
        return false;
    }
}
