/*
 * Holds a category's id, name and statement list, which StatementResponseVL.removeAllFromCategory
 * uses to drop every answer of the category.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.vl.StatementVL;

/**
 * A group of optional statements; statements stay null until loaded.
 */
public class CategoryVO extends GenericVO {
    private String categoryId;
    private String name;
    private StatementVL statements;

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public StatementVL getStatements() { return statements; }
    public void setStatements(StatementVL statements) { this.statements = statements; }

    /**
     * Unloaded statements count as zero, so callers need no null check.
     */
    public int getStatementsCount() {
        return statements == null ? 0 : statements.size();
    }
}
