/*
 * Finds, removes and replaces answers by statement id, and every operation goes through the same
 * linear lookup. Inserting only through setStatement keeps one answer per statement, since it
 * replaces a match instead of appending.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.CategoryVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;

import java.util.Iterator;

/**
 * Answers keyed by statement id (at most one per statement).
 */
public class StatementResponseVL extends GenericVL<StatementResponseVO> {

    public StatementResponseVO getStatementResponse(String statementId) {
        for (StatementResponseVO response : this) {
            // Answers without a statement never match, and neither does a null id, so
            // getStatementResponse(null) returns null.
            if (response.getStatement() != null && statementId != null && statementId.equals(response.getStatement().getStatementId())) {
                return response;
            }
        }
        return null;
    }

    public void removeStatement(String statementId) {
        StatementResponseVO response = getStatementResponse(statementId);
        // Loops until the lookup fails, so duplicate answers for one id are all removed; each pass
        // rescans from the start.
        while (response != null) {
            remove(response);
            response = getStatementResponse(statementId);
        }
    }

    /** Removes the answers to every statement of the category. */
    public void removeAllFromCategory(CategoryVO category) {
        // A category whose statements are not loaded removes nothing.
        if (category.getStatements() == null) {
            return;
        }
        // Removing through the iterator keeps the walk valid while the list shrinks.
        for (Iterator<StatementResponseVO> it = iterator(); it.hasNext(); ) {
            StatementResponseVO response = it.next();
            // Membership is decided by the category's StatementVL.getById, so answers whose
            // statement id is null are kept.
            if (response.getStatement() != null && category.getStatements().getById(response.getStatement().getStatementId()) != null) {
                it.remove();
            }
        }
    }

    /** Adds the answer or replaces the one to the same statement. */
    public void setStatement(StatementResponseVO response) {
        // Both response and its statement must be non-null. Only the first match is replaced; an
        // unanswered statement is appended at the end.
        StatementResponseVO old = getStatementResponse(response.getStatement().getStatementId());
        int index = old == null ? -1 : indexOf(old);
        if (index >= 0) {
            set(index, response);
        } else {
            add(response);
        }
    }
}
