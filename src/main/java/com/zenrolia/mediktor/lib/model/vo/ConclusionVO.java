/*
 * A possible conclusion with id and name, plus a percent probability that may be null;
 * SessionConclusionsVO keeps a list of them.
 */
package com.zenrolia.mediktor.lib.model.vo;

public class ConclusionVO extends GenericVO {
    private String conclusionId;
    private String name;
    private Integer probability;

    public String getConclusionId() { return conclusionId; }
    public void setConclusionId(String conclusionId) { this.conclusionId = conclusionId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** Percent. */
    public Integer getProbability() { return probability; }
    public void setProbability(Integer probability) { this.probability = probability; }
}
