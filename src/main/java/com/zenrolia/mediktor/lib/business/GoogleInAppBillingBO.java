package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.PriceTierVO;

import java.text.NumberFormat;
import java.util.Currency;

import billing.PlayBillingStandIn;

/**
 * Product prices and purchases. Prices come from the price tiers the SDK holds; purchases go to the
 * store (here the billing stand-in).
 */
public class GoogleInAppBillingBO extends GenericBO {

    /** The tier's price in its currency in the device's format, e.g. "1,99 €"; "" when unknown. */
    public String getPriceTierPriceFormatted(PriceTierVO priceTier) {
        if (priceTier == null || priceTier.getPrice() == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (priceTier.getCurrency() != null) {
            format.setCurrency(Currency.getInstance(priceTier.getCurrency()));
        }
        return format.format(priceTier.getPrice());
    }

    /** Buys the product's SKU; true only when the store reports it paid. */
    public boolean doPurchase(ExternUserProductVO product) {
        PriceTierVO tier = product.getPriceTier();
        return tier != null && tier.getSku() != null && PlayBillingStandIn.purchase(tier.getSku());
    }
}
