package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * The single row shown when the history list is empty.
 */
public class HistoryEmptyViewHolder extends RecyclerView.ViewHolder {

    public TextView tvHistoryEmpty;

    public HistoryEmptyViewHolder(View itemView) {
        super(itemView);
        tvHistoryEmpty = itemView.findViewById(R.id.tvHistoryEmpty);
    }
}
