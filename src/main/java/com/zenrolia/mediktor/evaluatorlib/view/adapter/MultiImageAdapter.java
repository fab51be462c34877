/*
 * Binds one cell per item, giving each holder the view, context, this adapter and the fragment
 * through MediktorApp.getNewInstance. setItems only swaps the list, and udpateViews rebinds
 * everything. refreshIfVisible rebinds only cells now on screen, using the RecyclerView saved when
 * the adapter was attached.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import java.util.List;

/**
 * Grid cells (MultiImageViewHolders) of a multi-image input, one per inner statement.
 */
public class MultiImageAdapter extends RecyclerView.Adapter<MultiImageViewHolders> {
    protected Context context;
    protected MultiImageAnswerStatementInputFragment fragment;
    protected List<StatementResponseVO> items;
    protected StatementVO statement;
    /**
     * Set in onAttachedToRecyclerView; refreshIfVisible needs it, so it must run only after the
     * adapter is attached.
     */
    protected RecyclerView recyclerView;

    public MultiImageAdapter(Context context, MultiImageAnswerStatementInputFragment fragment, List<StatementResponseVO> items, StatementVO statement) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;
        this.statement = statement;
    }

    public void setItems(List<StatementResponseVO> items) {
        // Does not notify the RecyclerView; call udpateViews afterwards so the cells show the new
        // list.
        this.items = items;
    }

    /** Rebinds every cell. */
    public void udpateViews() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MultiImageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_image, parent, false);
        // Every cell inflates the same layout; viewType is not used.
        return MediktorApp.getInstance().getNewInstance(MultiImageViewHolders.class, view, context, this, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiImageViewHolders holder, int position) {
        holder.refreshData(items.get(position), statement);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells until items are set.
        return items == null ? 0 : items.size();
    }

    /** Rebinds the shown cell of the statement, if any. */
    public void refreshIfVisible(String statementId) {
        // Every matching position is checked, not just the first, so duplicate statement ids all
        // refresh. Off-screen cells have no holder, so the null check skips them until they are
        // bound while scrolling.
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getStatement().getStatementId().equals(statementId)) {
                MultiImageViewHolders holder = (MultiImageViewHolders) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.refreshData(items.get(i), statement);
                }
            }
        }
    }
}
