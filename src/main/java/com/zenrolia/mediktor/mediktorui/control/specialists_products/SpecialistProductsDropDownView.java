/*
 * Shows a specialist's purchasable products in a drop-down spinner and the specialist's status in
 * a text view. init inflates the layout and builds the spinner adapter, and setBuyButtonText and
 * showProductsInfo rely on that adapter being in place. showProductsInfo keeps only the visible
 * products that are active for the current user. It lists each one with either an active label or
 * a formatted price. Row 0 of the spinner is a placeholder row, so picking row n hands product n-1
 * to the inherited tryToOpenChatLine.
 */
package com.zenrolia.mediktor.mediktorui.control.specialists_products;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.business.GoogleInAppBillingBO;
import com.zenrolia.mediktor.lib.model.support.ExternUserStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserProductVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.NothingSelectedArraySpinnerAdapter;

public class SpecialistProductsDropDownView extends SpecialistProductsDetailView {

    /**
     * Spinner whose position 0 is the placeholder row and whose later positions map one-to-one
     * onto products.
     */
    protected Spinner spnBuy;
    protected TextView tvSpecialistStatus;
    protected LinearLayout llPriceLayout;
    protected NothingSelectedArraySpinnerAdapter spinnerAdapter;
    /**
     * Filtered product list behind the spinner rows, rebuilt by showProductsInfo; it is null when
     * there is no user or the user has no products.
     */
    protected ExternUserProductVL products;
    /**
     * Placeholder and prompt text; while null, showProductsInfo leaves the prompt and placeholder
     * row alone.
     */
    protected String buyButtonText;

    public void setBuyButtonText(String buyButtonText) {
        this.buyButtonText = buyButtonText;

        // Both calls are needed: showProductsInfo rebuilds the items and sets the prompt, while
        // updateNothingSelectedTexts gives the new text to the adapter's placeholder row.
        showProductsInfo();
        updateNothingSelectedTexts();
    }

    public SpecialistProductsDropDownView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.externuserdetail_dropdown_buy_product, this);

        this.spnBuy = findViewById(R.id.spnBuy);
        this.tvSpecialistStatus = findViewById(R.id.tvSpecialistStatus);
        this.llPriceLayout = findViewById(R.id.llPriceLayout);

        // Must follow the findViewById calls because initAdapter attaches the adapter to spnBuy.
        initAdapter();
    }

    protected void updateNothingSelectedTexts() {
        // Passes the current text, which is still null when init runs, for the row's text view.
        spinnerAdapter.setNothingSelectionText(R.id.text_view, this.buyButtonText);
    }

    protected void initAdapter() {

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_text_view, R.id.text_view);
        adapter.setDropDownViewResource(R.layout.spinner_dialog_text_view);
        // With notify-on-change on, each clear and add in showProductsInfo refreshes the spinner
        // straight away.
        adapter.setNotifyOnChange(true);

        // Wraps the item adapter so an extra placeholder row sits ahead of the real items.
        spinnerAdapter = new NothingSelectedArraySpinnerAdapter(adapter, R.layout.spinner_text_view, this.getContext());

        updateNothingSelectedTexts();

        spnBuy.setAdapter(spinnerAdapter);
        spnBuy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int idx = position - 1; //List of items starts on position 1, but the real list of products starts on 0

                // Example: position 0 gives idx -1 and is ignored, so selecting the placeholder
                // opens nothing, while position 1 gives idx 0, the first product.
                if (idx < products.size() && idx >= 0) {

                    ExternUserProductVO product = products.get(idx);

                    tryToOpenChatLine(product);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void setExternUser(ExternUserVO externUser) {
        super.setExternUser(externUser);

        if (externUser != null) {

            ExternUserStatus externUserStatus = externUser.getStatus();

            // Being online takes precedence over the status value; an offline user with any other
            // status leaves the previous text in place, as does a null user.
            if (externUser.isOnline()) {

                this.tvSpecialistStatus.setText(Utils.getText("extern_user_connected"));

            } else if (externUserStatus == ExternUserStatus.UNAVAILABLE) {

                this.tvSpecialistStatus.setText(Utils.getText("tmk1252"));

            } else if (externUserStatus == ExternUserStatus.BUSY) {

                this.tvSpecialistStatus.setText(Utils.getText("tmk1222"));

            } else if (externUserStatus == ExternUserStatus.AVAILABLE) {

                this.tvSpecialistStatus.setText(Utils.getText("tmk1221"));

            }
        }
    }

    @Override
    protected void showProductsInfo() {

        this.products = this.externUserVO == null ? null : this.externUserVO.getExternUserProducts();

        if (this.products != null) {
            // Visibility is filtered first, then activity for this user; only the result backs the
            // spinner positions.
            this.products = this.products.filterByVisible();
            this.products = this.products.filterByActiveWith(this.externUserVO);
        }

        if (this.products == null || this.products.size() == 0) {
            llPriceLayout.setVisibility(View.GONE);
        } else {
            llPriceLayout.setVisibility(View.VISIBLE);

            // Cleared before refilling so repeated calls, such as one from setBuyButtonText, do
            // not duplicate entries.
            spinnerAdapter.getAdapter().clear();

            if (this.buyButtonText != null) {
                spnBuy.setPrompt(this.buyButtonText);

                try {
                    // Sets the text on the placeholder row's view directly; any Error thrown while
                    // building that row is caught, so the items are still added.
                    final View nothingSelectedView = spinnerAdapter.getView(0, null, null);
                    TextView tv = nothingSelectedView.findViewById(R.id.text_view);
                    tv.setText(this.buyButtonText);
                } catch (Error e) {

                }

            }

            for (ExternUserProductVO product : products) {
                String priceInfo;
                // Products the user already has a current group for show the "activo" text instead
                // of a price.
                if (hasCurrentGroup(product)) {
                    priceInfo = Utils.getText("activo");
                } else {
                    priceInfo = MediktorApp.getBO(GoogleInAppBillingBO.class).getPriceTierPriceFormatted(product.getPriceTier());
                }
                // Example: a product named "Basic" with a formatted price of 4.99 gives "Basic
                // (4.99)".
                String item = product.getProductName() + " (" + priceInfo + ")";
                spinnerAdapter.getAdapter().add(item);
            }
        }
    }

}
