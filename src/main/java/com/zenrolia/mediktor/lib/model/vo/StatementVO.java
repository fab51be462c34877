/*
 * Plain holder for one question's data: three description texts plus a flag for the extended one,
 * a raw type code, nested StatementResponseVO entries, media files, a multi-answer limit and a
 * column count, each with a getter and setter. Only statementId takes part in equals and hashCode.
 * Two instances with the same id therefore count as one in sets and map keys, whatever their other
 * fields hold.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.enums.QuestionType;

import java.util.List;

/**
 * A question. getId() and getStatementId() are the same value; equal ids mean equal statements.
 */
public class StatementVO {
    /**
     * The sole identity field, and the only one that equals and hashCode read.
     */
    private String statementId;
    private String description;
    private String descriptionShort;
    private String descriptionExtended;
    private Boolean hasDescriptionExtended;
    /**
     * Raw integer code, kept as sent; getQuestionTypeEnum turns it into the enum on demand.
     */
    private Integer questionType;
    private List<StatementResponseVO> innerStatementList;
    private List<MediaFileVO> mediaFileVL;
    private Integer multiAnswerMaxCount;
    private Integer columns;

    public String getStatementId() { return statementId; }
    public void setStatementId(String statementId) { this.statementId = statementId; }
    public String getId() { return statementId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDescriptionShort() { return descriptionShort; }
    public void setDescriptionShort(String descriptionShort) { this.descriptionShort = descriptionShort; }
    public String getDescriptionExtended() { return descriptionExtended; }
    public void setDescriptionExtended(String descriptionExtended) { this.descriptionExtended = descriptionExtended; }
    public Boolean getHasDescriptionExtended() { return hasDescriptionExtended; }
    public void setHasDescriptionExtended(Boolean hasDescriptionExtended) { this.hasDescriptionExtended = hasDescriptionExtended; }
    public Integer getQuestionType() { return questionType; }
    public void setQuestionType(Integer questionType) { this.questionType = questionType; }
    /**
     * Converted on every call through QuestionType.valueOf and never cached, so a later
     * setQuestionType takes effect at once.
     */
    public QuestionType getQuestionTypeEnum() { return QuestionType.valueOf(questionType); }
    public List<StatementResponseVO> getInnerStatementList() { return innerStatementList; }
    public void setInnerStatementList(List<StatementResponseVO> innerStatementList) { this.innerStatementList = innerStatementList; }
    public List<MediaFileVO> getMediaFileVL() { return mediaFileVL; }
    public void setMediaFileVL(List<MediaFileVO> mediaFileVL) { this.mediaFileVL = mediaFileVL; }
    public Integer getMultiAnswerMaxCount() { return multiAnswerMaxCount; }
    public void setMultiAnswerMaxCount(Integer multiAnswerMaxCount) { this.multiAnswerMaxCount = multiAnswerMaxCount; }
    /** Grid columns; may be null. */
    public Integer getColumns() { return columns; }
    public void setColumns(Integer columns) { this.columns = columns; }

    @Override
    public boolean equals(Object o) {
        // Both sides need equal non-null ids. While this instance's id is null, the result is
        // false for every argument.
        return o instanceof StatementVO && statementId != null && statementId.equals(((StatementVO) o).statementId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return statementId == null ? 0 : statementId.hashCode();
    }
}
