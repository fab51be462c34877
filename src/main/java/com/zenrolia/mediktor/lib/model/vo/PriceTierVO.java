package com.zenrolia.mediktor.lib.model.vo;

/**
 * The price of a product: its store SKU, amount and ISO currency code.
 */
public class PriceTierVO {
    private String sku;
    private Double price;
    private String currency;

    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
}
