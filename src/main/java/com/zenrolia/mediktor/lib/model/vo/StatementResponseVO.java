/*
 * Pairs a statement with its response, an optional answer source and nested responses. The
 * response is kept as an Object. getResponse turns a string matching a StatementResponseEnum
 * constant name back into that constant, so callers can compare with enum values whether the
 * answer was built in code or loaded from JSON.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;

import java.util.List;

/**
 * An answer to a statement. A multi answer holds its rows in innerResponses.
 */
public class StatementResponseVO extends GenericVO {
    private StatementVO statement;
    /**
     * Declared as Object so it can hold an enum constant, a string or any other loaded value.
     */
    private Object response;
    private Integer answerSource;
    private List<StatementResponseVO> innerResponses;

    public StatementResponseVO() {
    }

    /**
     * answerSource and innerResponses stay null.
     */
    public StatementResponseVO(StatementVO statement, StatementResponseEnum response) {
        this.statement = statement;
        this.response = response;
    }

    public StatementVO getStatement() { return statement; }
    public void setStatement(StatementVO statement) { this.statement = statement; }

    /** The response; a constant name read back from JSON is returned as the StatementResponseEnum. */
    public Object getResponse() {
        if (response instanceof String) {
            for (StatementResponseEnum e : StatementResponseEnum.values()) {
                // Exact, case-sensitive name match; other strings are returned unchanged.
                if (e.name().equals(response)) {
                    return e;
                }
            }
        }
        return response;
    }

    public void setResponse(Object response) { this.response = response; }
    public Integer getAnswerSource() { return answerSource; }
    public void setAnswerSource(Integer answerSource) { this.answerSource = answerSource; }
    public List<StatementResponseVO> getInnerResponses() { return innerResponses; }
    public void setInnerResponses(List<StatementResponseVO> innerResponses) { this.innerResponses = innerResponses; }
}
