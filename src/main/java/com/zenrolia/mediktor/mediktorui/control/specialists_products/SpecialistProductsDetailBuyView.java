package com.zenrolia.mediktor.mediktorui.control.specialists_products;

import android.content.Context;
import android.widget.Button;

import com.zenrolia.mediktor.lib.model.vl.ExternUserProductVL;

/**
 * One buy button for the specialist's first product; it reads the buy text when one is set, else
 * the product and its price.
 */
public class SpecialistProductsDetailBuyView extends SpecialistProductsDetailView {

    protected Button btBuy;
    protected String buyButtonText;

    public SpecialistProductsDetailBuyView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        btBuy = new Button(getContext());
        btBuy.setOnClickListener(v -> tryToOpenChatLine(getProducts().get(0)));
        addView(btBuy);
    }

    public void setBuyButtonText(String buyButtonText) {
        this.buyButtonText = buyButtonText;
        showProductsInfo();
    }

    @Override
    protected void showProductsInfo() {
        ExternUserProductVL products = getProducts();
        btBuy.setVisibility(products.isEmpty() ? GONE : VISIBLE);
        if (!products.isEmpty()) {
            btBuy.setText(buyButtonText != null ? buyButtonText : getProductText(products.get(0)));
        }
    }
}
