package com.zenrolia.mediktor.mediktorui.control.specialists_products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.GoogleInAppBillingBO;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserProductVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

/**
 * The chat-line products a specialist offers, one row each ("name (price)"); a tap tries to open
 * that chat line. Subclasses show the products their own way (init, showProductsInfo).
 */
public class SpecialistProductsDetailView extends LinearLayout {

    public interface SpecialistProductDetailBuyDelegate {
        boolean shouldInitChatlineAutomatically();
        void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO externUserProduct);
    }

    protected ExternUserVO externUserVO;
    protected SpecialistProductDetailBuyDelegate delegate;

    public SpecialistProductsDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    protected void init() {
    }

    public void setDelegate(SpecialistProductDetailBuyDelegate delegate) {
        this.delegate = delegate;
    }

    public void setExternUser(ExternUserVO externUser) {
        this.externUserVO = externUser;
        showProductsInfo();
    }

    /** The visible products the specialist offers; empty without a specialist. */
    protected ExternUserProductVL getProducts() {
        ExternUserProductVL products = externUserVO == null ? null : externUserVO.getExternUserProducts();
        return products == null ? new ExternUserProductVL() : products.filterByVisible().filterByActiveWith(externUserVO);
    }

    protected String getProductText(ExternUserProductVO product) {
        String priceInfo = hasCurrentGroup(product) ? Utils.getText("activo")
                : MediktorApp.getBO(GoogleInAppBillingBO.class).getPriceTierPriceFormatted(product.getPriceTier());
        return product.getProductName() + " (" + priceInfo + ")";
    }

    protected void showProductsInfo() {
        removeAllViews();
        for (final ExternUserProductVO product : getProducts()) {
            TextView row = new TextView(getContext());
            row.setText(getProductText(product));
            row.setOnClickListener(v -> tryToOpenChatLine(product));
            addView(row);
        }
    }

    /**
     * An open chat with the specialist opens at once. Otherwise the delegate buys the product when it
     * takes over, else the store does and only a paid purchase opens the chat line.
     */
    protected void tryToOpenChatLine(ExternUserProductVO product) {
        if (hasCurrentGroup(product)) {
            openChatLine();
        } else if (delegate != null && !delegate.shouldInitChatlineAutomatically()) {
            delegate.buySpecialistChatline(externUserVO, product);
        } else if (MediktorApp.getBO(GoogleInAppBillingBO.class).doPurchase(product)) {
            openChatLine();
        }
    }

    /** True when the user already has an open chat group with this specialist. */
    protected boolean hasCurrentGroup(ExternUserProductVO product) {
        for (ExternUserGroupVO group : MediktorApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.OPEN)) {
            if (externUserVO != null && externUserVO.equals(group.getExternUser())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the chat with the specialist (chat module, when the app has it). */
    protected void openChatLine() {
        Activity activity = MediktorApp.getInstance().getCurrentActivity();
        try {
            Class clazz = MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity"));
            activity.startActivity(new Intent(activity, clazz).putExtra("externUserId", externUserVO.getExternUserId()));
        } catch (Exception e) {
            // Chat module not available
        }
    }
}
