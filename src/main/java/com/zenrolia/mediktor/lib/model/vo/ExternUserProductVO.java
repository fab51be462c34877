/*
 * Holds a product's id, name, price tier, visibility flag and the ids of the specialists offering
 * it, loaded through GenericVO's JSON copy; ProductVL is a list of these.
 */
package com.zenrolia.mediktor.lib.model.vo;

import java.util.List;

/**
 * A paid chat line. activeExternUserIds lists the specialists offering it (null = all).
 */
public class ExternUserProductVO extends GenericVO {
    private String productId;
    private String productName;
    private PriceTierVO priceTier;
    private boolean visible;
    private List<String> activeExternUserIds;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public PriceTierVO getPriceTier() { return priceTier; }
    public void setPriceTier(PriceTierVO priceTier) { this.priceTier = priceTier; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    /**
     * Returns the stored list itself, so changes a caller makes to it change the product.
     */
    public List<String> getActiveExternUserIds() { return activeExternUserIds; }
    public void setActiveExternUserIds(List<String> activeExternUserIds) { this.activeExternUserIds = activeExternUserIds; }
}
