package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/**
 * Input for MULTI_TEXT statements: the multi list with checkbox rows (MultiTextViewHolder), which
 * keep to the statement's answer limit.
 */
public class MultiTextAnswerStatementInputFragment extends MultiAnswerStatementInputFragment {

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.MULTI_TEXT;
    }
}
