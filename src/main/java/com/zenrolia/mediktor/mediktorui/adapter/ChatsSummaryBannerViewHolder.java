/*
 * Builds the row's text from the session's suggested specialists, one full name per line, and
 * shows it in the item view, which must itself be a TextView.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * Summary banner with the specialists the session suggests.
 */
public class ChatsSummaryBannerViewHolder extends RecyclerView.ViewHolder {
    protected Context context;

    public ChatsSummaryBannerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public void setAdapter(SessionVO session) {
        StringBuilder text = new StringBuilder();
        for (ExternUserVO user : session.getSessionConclusions().getExternUsers()) {
            // A newline goes in only once text is non-empty, so users A and B give "A\nB" with no
            // leading break; an empty list leaves the row blank.
            text.append(text.length() > 0 ? "\n" : "").append(user.getFullName());
        }
        ((TextView) itemView).setText(text);
    }
}
