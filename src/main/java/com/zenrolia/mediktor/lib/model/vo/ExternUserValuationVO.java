/*
 * Carries a valuation score with a title, name and description, tied to a chat group id and a user
 * id, and is loaded through GenericVO's JSON copy.
 */
package com.zenrolia.mediktor.lib.model.vo;

public class ExternUserValuationVO extends GenericVO {
    private String externUserGroupId;
    private String externUserId;
    private String name;
    private String description;
    private String title;
    /**
     * Boxed Double, so it stays null until set.
     */
    private Double valuation;

    public String getExternUserGroupId() { return externUserGroupId; }
    public void setExternUserGroupId(String externUserGroupId) { this.externUserGroupId = externUserGroupId; }
    public String getExternUserId() { return externUserId; }
    public void setExternUserId(String externUserId) { this.externUserId = externUserId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Double getValuation() { return valuation; }
    public void setValuation(Double valuation) { this.valuation = valuation; }
}
