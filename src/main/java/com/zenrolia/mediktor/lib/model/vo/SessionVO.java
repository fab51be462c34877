/*
 * Holds an evaluation session's id, reason, date and flags, along with the statement now asked and
 * the pending answer. The conclusion data is filled in once the session is done. SessionVL builds
 * its items as this class through getItemClass, although the list is typed GenericVO.
 */
package com.zenrolia.mediktor.lib.model.vo;

import java.util.Date;

/**
 * An evaluation session. currentStatement is the statement to answer now (null once concluded);
 * answer is the reply to send with the next answer request.
 */
public class SessionVO extends GenericVO {
    private String sessionId;
    private String reason;
    private Date date;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean active;
    /**
     * A primitive int, so it is 0 until set.
     */
    private int validation;
    private String htmlMessage;
    private StatementVO currentStatement;
    private StatementResponseVO answer;
    /**
     * The full result summary; sessionFinalConclusion separately records the chosen conclusion id
     * and whether it was custom.
     */
    private SessionConclusionsVO sessionConclusions;
    private SessionConclusionVO sessionFinalConclusion;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getValidation() { return validation; }
    public void setValidation(int validation) { this.validation = validation; }
    public String getHtmlMessage() { return htmlMessage; }
    public void setHtmlMessage(String htmlMessage) { this.htmlMessage = htmlMessage; }
    public StatementVO getCurrentStatement() { return currentStatement; }
    public void setCurrentStatement(StatementVO currentStatement) { this.currentStatement = currentStatement; }
    public StatementResponseVO getAnswer() { return answer; }
    public void setAnswer(StatementResponseVO answer) { this.answer = answer; }
    public SessionConclusionsVO getSessionConclusions() { return sessionConclusions; }
    public void setSessionConclusions(SessionConclusionsVO sessionConclusions) { this.sessionConclusions = sessionConclusions; }
    public SessionConclusionVO getSessionFinalConclusion() { return sessionFinalConclusion; }
    public void setSessionFinalConclusion(SessionConclusionVO sessionFinalConclusion) { this.sessionFinalConclusion = sessionFinalConclusion; }
}
