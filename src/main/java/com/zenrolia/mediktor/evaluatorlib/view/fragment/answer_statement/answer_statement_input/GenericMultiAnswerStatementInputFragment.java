package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.List;

/**
 * Base of the inputs with one row per inner statement. The rows are the statement's own inner
 * responses; they are sent together as one answer. With a limit of 1 the submit control is hidden
 * and choosing a row sends the answer.
 */
public abstract class GenericMultiAnswerStatementInputFragment extends GenericAnswerStatementInputFragment {
    protected RecyclerView recyclerViewMultiRespuesta;
    protected List<StatementResponseVO> statementResponses;

    @Override
    public void initData() {
        statementResponses = statement.getInnerStatementList();
    }

    @Override
    public void initData(StatementResponseVO response) {
        initData();
        for (StatementResponseVO stored : response.getInnerResponses()) {
            for (StatementResponseVO row : statementResponses) {
                if (row.getStatement().equals(stored.getStatement())) {
                    row.setResponse(stored.getResponse());
                }
            }
        }
    }

    /** Sends the rows as the inner responses of one answer to the statement. */
    protected void statementWasAnsweredWith(List<StatementResponseVO> responses) {
        StatementResponseVO answer = new StatementResponseVO(statement, null);
        answer.setInnerResponses(responses);
        statementWasAnsweredWith(answer);
    }

    /** MULTI rows each need yes or no; the choice types need at least one chosen row. */
    @Override
    public boolean isStatementAnswerOk() {
        if (statement.getQuestionTypeEnum() != QuestionType.MULTI) {
            return getCountSelected() > 0;
        }
        for (StatementResponseVO row : statementResponses) {
            if (!StatementResponseEnum.YES.equivalent(row.getResponse()) && !StatementResponseEnum.NO.equivalent(row.getResponse())) {
                return false;
            }
        }
        return true;
    }

    protected void showStatementError() {
        Toast.makeText(getContext(), Utils.getText("statement_error"), Toast.LENGTH_SHORT).show();
    }

    protected void newAdapterWasSet() {
        if (isSingleChoice()) {
            hideControlsForMax1Selected();
        }
    }

    protected abstract void hideControlsForMax1Selected();

    public void imageClicked(StatementResponseVO response) {
        response.setResponse(StatementResponseEnum.YES);
        sendIfSingleChoice();
    }

    public void imageUnClicked(StatementResponseVO response) {
        response.setResponse(StatementResponseEnum.UNK);
    }

    /** Sets the row's answer and refreshes the rows, which may dim or light up with the new count. */
    public void selectResponse(StatementResponseVO response, StatementResponseEnum value) {
        response.setResponse(value);
        updateLayout();
        if (value == StatementResponseEnum.YES) {
            sendIfSingleChoice();
        }
    }

    public int getCountSelected() {
        int count = 0;
        for (StatementResponseVO row : statementResponses) {
            if (StatementResponseEnum.YES.equivalent(row.getResponse())) {
                count++;
            }
        }
        return count;
    }

    private boolean isSingleChoice() {
        Integer max = statement.getMultiAnswerMaxCount();
        return max != null && max == 1;
    }

    private void sendIfSingleChoice() {
        if (isSingleChoice()) {
            statementWasAnsweredWith(statementResponses);
        }
    }
}
