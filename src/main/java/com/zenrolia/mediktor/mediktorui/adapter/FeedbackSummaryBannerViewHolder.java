/*
 * Shows the feedback question with yes and no buttons, whose texts are looked up through
 * Utils.getText when setAdapter runs. The click listeners are set once in the constructor. A tap
 * sends the fixed answer "yes" or "no" to every SummaryBannersFragment found in the activity's
 * support fragment manager.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.SummaryBannersFragment;

/**
 * Last summary row: "was this useful?" with yes/no, answered by the summary screen.
 */
public class FeedbackSummaryBannerViewHolder extends RecyclerView.ViewHolder {
    protected Button btYes;
    protected Button btNo;

    public FeedbackSummaryBannerViewHolder(View itemView) {
        super(itemView);
        btYes = itemView.findViewById(R.id.btFeedbackYes);
        btNo = itemView.findViewById(R.id.btFeedbackNo);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback("yes");
            }
        });
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback("no");
            }
        });
    }

    /**
     * The session argument is not read; only the localized texts are set.
     */
    public void setAdapter(SessionVO session) {
        ((TextView) itemView.findViewById(R.id.tvFeedbackQuestion)).setText(Utils.getText("feedback_question"));
        btYes.setText(Utils.getText("si"));
        btNo.setText(Utils.getText("no"));
    }

    protected void sendFeedback(String answer) {
        // The row's context must be a FragmentActivity, or the cast throws. Only fragments held
        // directly by that manager are searched, and if no SummaryBannersFragment is found the
        // answer goes nowhere.
        for (Fragment fragment : ((FragmentActivity) itemView.getContext()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SummaryBannersFragment) {
                ((SummaryBannersFragment) fragment).sendFeedback(answer);
            }
        }
    }
}
