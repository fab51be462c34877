/*
 * Binds one specialist row in a RecyclerView. init finds the views and builds a products sub-view
 * whose kind depends on BuyButtonTypeEnum. setItem then reloads the picture, its layout, the
 * background, the name, the rating and the specialties for the new ExternUserVO. SINGLE_PRODUCT
 * and PRODUCT_LIST each get their own branch, and every other type shares the drop-down path. The
 * holder is the products view's delegate and forwards buy requests and the auto-init question to
 * its own delegate; tapping the row opens the specialist detail screen.
 */
package com.zenrolia.mediktor.mediktorui.adapter.specialists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.SpecialistDetailActivity;
import com.zenrolia.mediktor.mediktorui.control.BackgroundView;
import com.zenrolia.mediktor.mediktorui.control.specialists_products.SpecialistProductsDetailBuyView;
import com.zenrolia.mediktor.mediktorui.control.specialists_products.SpecialistProductsDetailView;
import com.zenrolia.mediktor.mediktorui.control.specialists_products.SpecialistProductsDropDownView;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class  SpecialistItemAdapterViewHolder extends RecyclerView.ViewHolder implements SpecialistProductsDetailView.SpecialistProductDetailBuyDelegate {

    /**
     * Fixed per holder by the constructor. UNDEFINED falls into the same else-branches as
     * ACTION_DROP_DOWN everywhere.
     */
    protected BuyButtonTypeEnum mBuyButtonType=BuyButtonTypeEnum.UNDEFINED;
    protected Context context;
    protected TextView text1;
    protected ImageView image1;
    protected CardView ivSpecialistFileImageContainer;
    protected ViewGroup vSpecialtiesContainer;
    protected LinearLayout llSpecialistInfoContainer;
    protected SpecialistProductsDetailView specialistProductsDetailView;
    protected BackgroundView ivSpecialistBackgroundImage;
    protected LinearLayout llSpecialistDetails;
    protected LinearLayout llImageSpecialtiesContainer;
    protected View contentView;
    protected RatingBar rbSpecialistValuationMini;
    protected TextView tvSpecialistValuationMiniCount;
    protected ExternUserVO item;
    protected SpecialistItemAdapterViewHolderBuySpecialistDelegate delegate;

    public ExternUserVO getItem() {
        return item;
    }

    /**
     * The products view is built in the constructor, before any delegate can be set, so its button
     * text starts as null; this call pushes the delegate's text once it arrives.
     */
    public void setDelegate(SpecialistItemAdapterViewHolderBuySpecialistDelegate delegate) {
        this.delegate = delegate;
        updateBuyButtonText();
    }

    public void setItem(ExternUserVO item) {
        // Null items and items equal to the current one are ignored, so rebinding the same
        // specialist does no reload and a null never clears the row.
        if (item != null && !item.equals(this.item)) {
            this.item = item;
            reloadData();
        }
    }

    public void reloadData() {
        // Each reload starts by blanking the name and emptying both specialty containers, so views
        // from a previous item on a recycled row do not stack up.
        text1.setText(null);

        reloadSpecialistImage();

        setLayoutForSpecialistImage();

        reloadBackgroundImage();

        vSpecialtiesContainer.removeAllViews();
        llImageSpecialtiesContainer.removeAllViews();
        if(item!=null) {
            specialistProductsDetailView.setExternUser(item);
            text1.setText(item.getFullName());

            // Missing values default to zero; for example, a null valuation count shows "(0)".
            float avgValuation = item.getValuation() != null ? item.getValuation().floatValue() : 0;
            rbSpecialistValuationMini.setRating(avgValuation);

            int valuationCount = item.getValuationCount() != null ? item.getValuationCount().intValue() : 0;
            tvSpecialistValuationMiniCount.setText("(" + valuationCount + ")");

            loadSpecialties();
        }


    }


    public void onClicked() {

        Activity activity = MediktorApp.getInstance().getCurrentActivity();

        if(activity != null) {
            Intent i = new Intent(activity, MediktorApp.getInstance().getExtendedClass(SpecialistDetailActivity.class));
            Bundle b = new Bundle();
            // Assumes setItem has already bound an item to this row.
            b.putString("externUserId", item.getExternUserId());

            i.putExtras(b);

            activity.startActivity(i);
        }
    }



    public SpecialistItemAdapterViewHolder(View view, Context context) {
        super(view);
        // Without an explicit type the holder uses UNDEFINED, which gets the drop-down layout.
        init(view,context,BuyButtonTypeEnum.UNDEFINED);

    }

    public SpecialistItemAdapterViewHolder(View view, Context context, BuyButtonTypeEnum buyType) {
        super(view);
        init(view,context,buyType);
    }
    protected void init(View view, Context context,BuyButtonTypeEnum buyType){
        this.mBuyButtonType = buyType;
        this.context=context;

        // Skip the load-more row
        if (view.getId() != R.id.item_listview_loadmore){
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClicked();
                }
            });

            rbSpecialistValuationMini = view.findViewById(R.id.rbSpecialistValuationMini);
            tvSpecialistValuationMiniCount = view.findViewById(R.id.tvSpecialistValuationMiniCount);
            text1 = view.findViewById(R.id.tvSpecialistName);
            image1 = view.findViewById(R.id.ivSpecialistFileImage);
            vSpecialtiesContainer = view.findViewById(R.id.vSpecialtiesContainer);
            ivSpecialistBackgroundImage = view.findViewById(R.id.ivSpecialistBackgroundImage);
            llSpecialistDetails = view.findViewById(R.id.llSpecialistDetails);
            llSpecialistInfoContainer = view.findViewById(R.id.llSpecialistInfoContainer);
            contentView=view;
            ivSpecialistFileImageContainer = view.findViewById(R.id.ivSpecialistFileImageContainer);
            llImageSpecialtiesContainer = view.findViewById(R.id.llImageSpecialtiesContainer);


            // Called from the constructor, so item and delegate are both still null at this point.
            this.initProductsView(context);
        }
    }

    protected BuyButtonTypeEnum getBuyButtonType(){
        return mBuyButtonType;
    }

    protected void initProductsView(Context context) {
        if (this.contentView!= null) {
            RelativeLayout rlProductContainer = this.contentView.findViewById(R.id.rlProductContainer);

            // SINGLE_PRODUCT uses a buy-button view with a horizontal info row, PRODUCT_LIST uses
            // the plain detail view with a vertical one, and any other type uses the drop-down
            // view laid out horizontally.
            if (getBuyButtonType() == BuyButtonTypeEnum.SINGLE_PRODUCT) {
                SpecialistProductsDetailBuyView productsDetailBuyView = new SpecialistProductsDetailBuyView(context);
                productsDetailBuyView.setBuyButtonText(delegate!=null? delegate.getBuyButtonText():null);
                this.specialistProductsDetailView = productsDetailBuyView;
                this.llSpecialistInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
            }else if(getBuyButtonType() == BuyButtonTypeEnum.PRODUCT_LIST){
                this.specialistProductsDetailView = new SpecialistProductsDetailView(context);
                this.llSpecialistInfoContainer.setOrientation(LinearLayout.VERTICAL);
            }else {
                SpecialistProductsDropDownView dropDownView = new SpecialistProductsDropDownView(context);
                dropDownView.setBuyButtonText(delegate!=null? delegate.getBuyButtonText():null);
                this.specialistProductsDetailView = dropDownView;
                this.llSpecialistInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
            }

            this.specialistProductsDetailView.setExternUser(item);
            this.specialistProductsDetailView.setDelegate(this);
            // The holder becomes the products view's delegate, which routes its buy callbacks
            // through shouldInitChatlineAutomatically and buySpecialistChatline.
            rlProductContainer.addView(this.specialistProductsDetailView);
        }

    }


    protected void updateBuyButtonText(){
        // Only the buy-button and drop-down views carry button text, so the plain detail view is
        // left unchanged.
        if(specialistProductsDetailView !=null && delegate!=null) {
            if(this.specialistProductsDetailView instanceof SpecialistProductsDetailBuyView) {
                ((SpecialistProductsDetailBuyView) this.specialistProductsDetailView).setBuyButtonText(delegate!=null? delegate.getBuyButtonText():null);
            }else if(this.specialistProductsDetailView instanceof SpecialistProductsDropDownView){
                ((SpecialistProductsDropDownView) this.specialistProductsDetailView).setBuyButtonText(delegate!=null? delegate.getBuyButtonText():null);
            }
        }
    }

    protected void loadSpecialties(){
        // Chooses how specialties are drawn with the same type test as initProductsView, so the
        // specialty layout matches the products view.
        if(getBuyButtonType() == BuyButtonTypeEnum.SINGLE_PRODUCT) {
            loadSpecialtiesBuyButton();

        }else if(getBuyButtonType() == BuyButtonTypeEnum.PRODUCT_LIST){
            loadSpecialtiesProductList();
        }else{
            loadSpecialitiesDropDownButton();
        }
    }

    protected void loadSpecialtiesBuyButton(){
        LinearLayout.LayoutParams imgLayoutParams = null;

        SpecialtyVL specialties = this.item.getSpecialties();
        if(specialties!=null) {
            Context currentContext = MediktorApp.getInstance().getAppContext();
            TextView tvSpecialties = new TextView(currentContext);

            // Specialties
            String specialtiesStr = "";
            for (SpecialtyVO specialty : specialties) {
                // Description
                specialtiesStr = specialtiesStr.concat((specialtiesStr == "" ? "" : "/") + specialty.getName());
                ImageView ivSpecialty = new ImageView(currentContext);
                // Each icon is 30dp square with a -20dp start margin, so each icon overlaps the
                // one before it and only 10dp of each earlier icon stays visible.
                imgLayoutParams = new LinearLayout.LayoutParams(UIUtils.dpToPx(30, currentContext), UIUtils.dpToPx(30, currentContext));
                imgLayoutParams.setMarginStart(-UIUtils.dpToPx(20, currentContext));
                imgLayoutParams.setMarginEnd(0);
                imgLayoutParams.topMargin = 0;
                imgLayoutParams.bottomMargin = 0;
                ivSpecialty.setLayoutParams(imgLayoutParams);
                // Image
                try {
                    String imageUri = specialty.getImage();
                    // A null or blank URI leaves the icon empty. Load errors are printed and the
                    // icon is still added.
                    if (imageUri != null && !"".equals(imageUri.trim())) {
                        Glide.with(currentContext).load(imageUri).into(ivSpecialty);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                llImageSpecialtiesContainer.addView(ivSpecialty);

            }
            tvSpecialties.setText(specialtiesStr);
            tvSpecialties.setMaxLines(2);
            tvSpecialties.setEllipsize(TextUtils.TruncateAt.END);
            vSpecialtiesContainer.addView(tvSpecialties);
        }
    }

    protected void loadSpecialtiesProductList(){
        SpecialtyVL specialties = this.item.getSpecialties();
        if(specialties!=null) {
            Context currentContext = MediktorApp.getInstance().getAppContext();
            LayoutInflater inflater = LayoutInflater.from(currentContext);

            // Specialties
            for (SpecialtyVO specialty : specialties) {
                // Inflated without a parent, so the root's layout attributes are dropped and the
                // container's default layout params apply.
                ViewGroup specialtyItem = (ViewGroup) inflater.inflate(R.layout.list_item_specialty_mini, null, false);
                TextView tvSpecialtyTitle = specialtyItem.findViewById(R.id.tvSpecialtyTitle);
                ImageView ivSpecialty = specialtyItem.findViewById(R.id.ivSpecialty);

                tvSpecialtyTitle.setText(specialty.getName());

                // Image
                try {
                    String imageUri = specialty.getImage();
                    if (imageUri != null && !"".equals(imageUri.trim())) {
                        Glide.with(currentContext).load(imageUri).into(ivSpecialty);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Each specialty gets its own inflated row with title and image in the specialties
                // container; llImageSpecialtiesContainer is left empty on this path.
                vSpecialtiesContainer.addView(specialtyItem);

            }
        }
    }

    protected void loadSpecialitiesDropDownButton(){
        // The drop-down type shows specialties exactly like the single-product type.
        loadSpecialtiesBuyButton();
    }

    protected void reloadSpecialistImage(){
        // The old drawable and any pending Glide request are cleared first, so a recycled row
        // never shows the previous specialist. The face URL wins; otherwise a silhouette is picked
        // by sex, and with neither the image stays empty.
        image1.setImageDrawable(null);
        Glide.with(image1).clear(image1);
        if(item!=null) {
            try {
                if (item.getImageFace() != null && !"".equals(item.getImageFace().trim())) {
                    Glide.with(context).load(item.getImageFace()).into(image1);
                } else if (item.getSex() != null) {
                    if (item.getSex() == Sex.FEMALE)
                        image1.setImageResource(R.drawable.silueta_female);
                    else
                        image1.setImageResource(R.drawable.silueta_male);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void setLayoutForSpecialistImage(){
        ViewGroup.LayoutParams imgLayoutParams = image1.getLayoutParams();
        RelativeLayout.LayoutParams ivSpecialistFileImageContainerLP = (RelativeLayout.LayoutParams) ivSpecialistFileImageContainer.getLayoutParams();
        // The picture is forced to 80dp square. The 40dp corner radius, half of that, makes the
        // card a circle, while PRODUCT_LIST uses square corners and sits at the bottom of its
        // parent.
        imgLayoutParams.height= UIUtils.dpToPx(80,MediktorApp.getInstance().getAppContext());
        imgLayoutParams.width= UIUtils.dpToPx(80,MediktorApp.getInstance().getAppContext());

        if(getBuyButtonType() == BuyButtonTypeEnum.SINGLE_PRODUCT) {
            ivSpecialistFileImageContainerLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ivSpecialistFileImageContainer.setRadius(UIUtils.dpToPx(40,MediktorApp.getInstance().getAppContext()));
        }else if(getBuyButtonType() == BuyButtonTypeEnum.PRODUCT_LIST){
            ivSpecialistFileImageContainerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            ivSpecialistFileImageContainer.setRadius(0);
        }else{
            ivSpecialistFileImageContainerLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ivSpecialistFileImageContainer.setRadius(UIUtils.dpToPx(40,MediktorApp.getInstance().getAppContext()));
        }

        image1.setLayoutParams(imgLayoutParams);
        ivSpecialistFileImageContainer.setLayoutParams(ivSpecialistFileImageContainerLP);
    }

    /**
     * SINGLE_PRODUCT and the other non-list types get a flat GR6 colour. PRODUCT_LIST first drops
     * the old bitmap and redraws, then loads the specialist's back image only when its URL is
     * non-blank.
     */
    protected void reloadBackgroundImage(){
    // Background image
        if(getBuyButtonType() == BuyButtonTypeEnum.SINGLE_PRODUCT) {
            this.ivSpecialistBackgroundImage.setBackgroundColor(MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.GR6));
        }else if(getBuyButtonType() == BuyButtonTypeEnum.PRODUCT_LIST){
            this.ivSpecialistBackgroundImage.setBackgroundBitmap(null);
            this.ivSpecialistBackgroundImage.invalidate();
            if(item!=null) {
                try {
                    if (this.item.getImageBack() != null && !"".equals(item.getImageBack().trim())) {
                        UIUtils.remoteImageInViewBack(context, item.getImageBack(), this.ivSpecialistBackgroundImage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }else{
            this.ivSpecialistBackgroundImage.setBackgroundColor(MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.GR6));
        }
    }

    @Override
    public boolean shouldInitChatlineAutomatically() {
        if(delegate!=null) {
            return delegate.shouldInitBuyChatlineAuthomaticaly();
        }
        return true;
    }

    @Override
    public void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO externUserProduct) {
        if(delegate!=null) {
            delegate.buySpecialistChatline(externUser,externUserProduct);
        }
    }

    /**
     * Selects the products view, the specialty layout, the picture shape and the background style
     * of a row.
     */
    public enum BuyButtonTypeEnum{
        SINGLE_PRODUCT,
        PRODUCT_LIST,
        ACTION_DROP_DOWN,
        UNDEFINED
    }

    /**
     * Supplied by the list's owner: it decides automatic chat-line start, handles purchases and
     * provides the buy-button label.
     */
    public interface SpecialistItemAdapterViewHolderBuySpecialistDelegate {

        boolean shouldInitBuyChatlineAuthomaticaly();
        void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO externUserProduct);
        String getBuyButtonText();
    }


}
