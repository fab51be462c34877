/*
 * Lists the session's possible conditions in the item view, which must be a TextView, one per line
 * as the name, two spaces, the probability and a percent sign.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * Summary banner with the session's possible conditions and their probability.
 */
public class DiseasesSummaryBannerViewHolder extends RecyclerView.ViewHolder {

    public DiseasesSummaryBannerViewHolder(View itemView) {
        super(itemView);
    }

    public void setAdapter(SessionVO session) {
        StringBuilder text = new StringBuilder();
        for (ConclusionVO conclusion : session.getSessionConclusions().getConclusions()) {
            // For conclusions A with probability p and B with q, the text becomes "A  p%\nB  q%".
            // The newline goes only between entries.
            text.append(text.length() > 0 ? "\n" : "").append(conclusion.getName()).append("  ").append(conclusion.getProbability()).append('%');
        }
        ((TextView) itemView).setText(text);
    }
}
