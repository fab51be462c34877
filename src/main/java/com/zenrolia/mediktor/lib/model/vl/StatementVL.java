/*
 * Statements of one category, with a linear lookup by statement id.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/**
 * The statements of one category.
 */
public class StatementVL extends GenericVL<StatementVO> {
    private String categoryId;

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public StatementVO getById(String statementId) {
        for (StatementVO statement : this) {
            // Statements without an id are skipped, and a null argument returns null because
            // equals(null) is false.
            if (statement.getStatementId() != null && statement.getStatementId().equals(statementId)) {
                return statement;
            }
        }
        return null;
    }
}
