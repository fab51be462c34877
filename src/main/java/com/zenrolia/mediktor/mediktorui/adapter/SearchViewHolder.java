/*
 * Looks up the row's word, cancel icon, check toggle, statement text and divider once per holder.
 * The list adapter can then set them at bind time without searching again.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A row of the optional data search list.
 */
public class SearchViewHolder extends RecyclerView.ViewHolder {

    /**
     * tvWord and ivCancel are plain Views, so callers cast them if they need more. Any id missing
     * from the inflated layout leaves its field null.
     */
    public View tvWord;
    public View ivCancel;
    public CompoundButton iv_search_check;
    public TextView tvStatement;
    public View search_divider;

    public SearchViewHolder(View itemView) {
        super(itemView);
        tvWord = itemView.findViewById(R.id.tvWord);
        ivCancel = itemView.findViewById(R.id.ivCancel);
        iv_search_check = itemView.findViewById(R.id.iv_search_check);
        tvStatement = itemView.findViewById(R.id.tvStatement);
        search_divider = itemView.findViewById(R.id.search_divider);
    }
}
