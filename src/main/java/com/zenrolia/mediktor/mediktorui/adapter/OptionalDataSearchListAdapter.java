/*
 * Shows the results of an OptionalDataSearchFragment as search rows, and the list may hold
 * StatementResponseVO or RelatedSimilarityVariantVO entries. Binding decides for each row whether
 * a check box, a cancel icon or both are shown. Both controls report back through
 * clickedItemAtPosition, which passes the item and a boolean flag to the fragment's clickedItem.
 * setItems stores the list, and rows read it by position.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.RelatedSimilarityVariantVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.OptionalDataSearchFragment;

import java.util.List;

public class OptionalDataSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list read by index; null counts as zero rows.
     */
    private List items; // similarities or statement responses
    private OptionalDataSearchFragment fragment;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public OptionalDataSearchListAdapter(OptionalDataSearchFragment frag) {
        this.fragment = frag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout and SearchViewHolder, so row 0 is built like
        // any other row.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_search_item, parent, false);
        SearchViewHolder viewHolder = MediktorApp.getInstance().getNewInstance(
                SearchViewHolder.class,
                new Object[]{view});
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SearchViewHolder) {
            final SearchViewHolder myHolder = (SearchViewHolder) holder;

            // Sets defaults for a reused row (word hidden, cancel and check shown), which are then
            // adjusted for the item type below.
            myHolder.tvWord.setVisibility(View.GONE);
            myHolder.ivCancel.setVisibility(View.VISIBLE);
            myHolder.ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel always reports false for the item at this row.
                    clickedItemAtPosition(position, false);
                }
            });
            myHolder.iv_search_check.setVisibility(View.VISIBLE);

            Object item = items.get(position);
            if (item instanceof StatementResponseVO) {
                StatementResponseVO sr = (StatementResponseVO) item;
                myHolder.tvStatement.setText(sr.getStatement().getDescriptionShort());
                // The box is checked only when the response is a StatementResponseEnum equivalent
                // to YES; null or any other response type leaves it unchecked.
                if (sr.getResponse() == null) {
                    myHolder.iv_search_check.setChecked(false);
                } else if (!(sr.getResponse() instanceof StatementResponseEnum)) {
                    myHolder.iv_search_check.setChecked(false);
                } else if (StatementResponseEnum.YES.equivalent(sr.getResponse())) {
                    myHolder.iv_search_check.setChecked(true);
                } else {
                    myHolder.iv_search_check.setChecked(false);
                }
                // The row for the fragment's getIdAny statement keeps the check box and hides
                // cancel; every other statement keeps cancel and hides the check box.
                if (fragment.getIdAny() != null && fragment.getIdAny().equals(sr.getStatement().getStatementId())) {
                    myHolder.ivCancel.setVisibility(View.GONE);
                } else {
                    myHolder.iv_search_check.setVisibility(View.GONE);
                }
            } else if (item instanceof RelatedSimilarityVariantVO) {
                // Similarity variants show only their custom text and the cancel icon.
                myHolder.iv_search_check.setVisibility(View.GONE);
                RelatedSimilarityVariantVO rs = (RelatedSimilarityVariantVO) item;
                myHolder.tvStatement.setText(rs.getCustomText());
            }
            myHolder.iv_search_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check box reports its checked state, read from the view when it is
                    // clicked.
                    clickedItemAtPosition(position, myHolder.iv_search_check.isChecked());
                }
            });

            // The last row hides its divider; with 5 items, that is position 4.
            if (position == items.size() - 1) {
                myHolder.search_divider.setVisibility(View.GONE);
            } else {
                myHolder.search_divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the item by position when the click happens, so the fragment receives whatever the
     * list holds at that index at that moment.
     */
    private void clickedItemAtPosition(int position, boolean resp) {
        Object item = items.get(position);

        this.fragment.clickedItem(item, resp);

    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public void setItems(List inItems) {
        this.items = inItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is labelled a header, but onCreateViewHolder does not use the type.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }
}
