/*
 * Binds one settings row to an MKSettingsItemInfo. The constructor finds the views once,
 * setViewModel stores the item, and refreshView copies its fields into those views. A non-null
 * toggleValue shows the switch and hides the arrow, while a null one shows the arrow instead. The
 * icon is loaded through Glide and tinted when a tint colour is set; it is cleared and hidden when
 * the drawable id is 0.
 */
package com.zenrolia.mediktor.mediktorui.adapter.settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.mediktorui.R;

public class SettingsItemViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    protected TextView tvTitle;
    protected SwitchCompat switchCompat;
    protected TextView tvValue;
    protected ImageView ivAction;
    protected ImageView ivIcon;

    protected MKSettingsItemInfo itemInfo;


    public SettingsItemViewHolder(View v) {
        super(v);

        this.rootView = v;
        tvTitle = v.findViewById(R.id.name);
        switchCompat = v.findViewById(R.id.switchCompat);
        tvValue = v.findViewById(R.id.tvValue);
        ivAction = v.findViewById(R.id.ivAction);
        ivIcon = v.findViewById(R.id.ivIcon);

        // The arrow image is loaded only here; refreshView only switches its visibility.
        Glide.with(v).load(R.drawable.ic_mdk_arrowright).into(ivAction);


    }


    public void setViewModel(MKSettingsItemInfo info){
        itemInfo = info;
        refreshView();
    }

    protected void refreshView(){
        tvTitle.setText(itemInfo.name);

        switchCompat.setVisibility(itemInfo.toggleValue != null ? View.VISIBLE : View.GONE);
        // toggleValue is a nullable Boolean, so null is mapped to unchecked rather than being
        // unboxed, which would throw.
        switchCompat.setChecked(itemInfo.toggleValue == null ? false : itemInfo.toggleValue);

        ivAction.setVisibility(itemInfo.toggleValue == null ? View.VISIBLE : View.GONE);
        tvValue.setText(itemInfo.description);

        // Drawable id 0 means no icon. Clearing the Glide request stops an image from a previous
        // binding landing on this recycled row, and INVISIBLE keeps the icon's space in the
        // layout.
        if(itemInfo.iconDrawable == 0){
            Glide.with(MediktorCoreApp.getInstance().getCurrentActivity()).clear(this.ivIcon);
            ivIcon.setImageDrawable(null);
            ivIcon.setVisibility(View.INVISIBLE);
        }else{
            ivIcon.setVisibility(View.VISIBLE);
            // Loading into the row's own view replaces the load a recycled row still had pending.
            Glide.with(itemView).load(itemInfo.iconDrawable).into(new DrawableImageViewTarget(ivIcon) {
                       // The callback reads itemInfo when the image arrives, so it uses the tint
                       // of whatever item is bound at that moment.
                       @Override
                       public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                           if(itemInfo.iconTintColor != null){
                               // mutate() gives this drawable its own state, so the colour filter
                               // does not spread to other drawables sharing the same resource
                               // state.
                               resource.mutate();
                               resource.setColorFilter(itemInfo.iconTintColor, PorterDuff.Mode.SRC_IN);
                           }
                           ivIcon.setImageDrawable(resource);
                       }
                   }
                   );
        }
    }


}
