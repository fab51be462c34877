/*
 * Carries one custom text string on top of GenericVO's JSON loading.
 */
package com.zenrolia.mediktor.lib.model.vo;

public class RelatedSimilarityVariantVO extends GenericVO {
    private String customText;

    public String getCustomText() { return customText; }
    public void setCustomText(String customText) { this.customText = customText; }
}
