/*
 * Shows the session conclusions' urgency statement in the item view, which must be a TextView.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * Summary banner with the session's prominent (urgency) statement.
 */
public class ProminentSummaryBannerViewHolder extends RecyclerView.ViewHolder {

    public ProminentSummaryBannerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Runs on every bind; both the session and its conclusions must be non-null.
     */
    public void setAdapter(SessionVO session) {
        ((TextView) itemView).setText(session.getSessionConclusions().getUrgencyStatement());
    }
}
