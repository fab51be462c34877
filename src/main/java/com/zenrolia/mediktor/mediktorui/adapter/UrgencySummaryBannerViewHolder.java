/*
 * Shows the session conclusions' urgency severity in the item view, which must be a TextView.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * Summary banner with the session's urgency severity.
 */
public class UrgencySummaryBannerViewHolder extends RecyclerView.ViewHolder {

    public UrgencySummaryBannerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Runs on every bind; both the session and its conclusions must be non-null.
     */
    public void setAdapter(SessionVO session) {
        ((TextView) itemView).setText(session.getSessionConclusions().getUrgencySeverity());
    }
}
