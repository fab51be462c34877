/*
 * Bundles a concluded session's outcome: result text, recommendation, conclusions, urgency data,
 * related users and the section order. It is not a GenericVO and is carried by
 * SessionVO.sessionConclusions.
 */
package com.zenrolia.mediktor.lib.model.vo;

import java.util.List;

/**
 * The result of a concluded session; summaryOrder names the summary sections in display order.
 */
public class SessionConclusionsVO {
    private String resultDescription;
    private List<String> summaryOrder;
    private String recommendation;
    /**
     * Each ConclusionVO has its own percent probability, which may be null.
     */
    private List<ConclusionVO> conclusions;
    /**
     * Severity is kept as a raw string, not an enum.
     */
    private String urgencySeverity;
    private String urgencyStatement;
    /**
     * ExternUserVO compares by id, so contains or indexOf on this list match by externUserId
     * alone.
     */
    private List<ExternUserVO> externUsers;

    public String getResultDescription() { return resultDescription; }
    public void setResultDescription(String resultDescription) { this.resultDescription = resultDescription; }
    public List<String> getSummaryOrder() { return summaryOrder; }
    public void setSummaryOrder(List<String> summaryOrder) { this.summaryOrder = summaryOrder; }
    public String getRecommendation() { return recommendation; }
    public void setRecommendation(String recommendation) { this.recommendation = recommendation; }
    public List<ConclusionVO> getConclusions() { return conclusions; }
    public void setConclusions(List<ConclusionVO> conclusions) { this.conclusions = conclusions; }
    public String getUrgencySeverity() { return urgencySeverity; }
    public void setUrgencySeverity(String urgencySeverity) { this.urgencySeverity = urgencySeverity; }
    public String getUrgencyStatement() { return urgencyStatement; }
    public void setUrgencyStatement(String urgencyStatement) { this.urgencyStatement = urgencyStatement; }
    public List<ExternUserVO> getExternUsers() { return externUsers; }
    public void setExternUsers(List<ExternUserVO> externUsers) { this.externUsers = externUsers; }
}
