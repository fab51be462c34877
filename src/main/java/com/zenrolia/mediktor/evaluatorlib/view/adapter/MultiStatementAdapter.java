/*
 * Builds the rows of a multi input from items, which stay null, giving zero rows, until setItems
 * is called. The row kind depends on the fragment's class, not on viewType, so one adapter makes
 * one kind of row. Binding passes each row its response through updateData. refreshHolder rebinds
 * the on-screen row of one statement, using the RecyclerView saved on attach.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericMultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import java.util.List;

/**
 * Rows of a multi input: MultiTextViewHolder rows (checkbox, or a yes radio button for a limit of 1)
 * for a multi-text input, MultiValidationViewHolder rows otherwise.
 */
public class MultiStatementAdapter extends RecyclerView.Adapter<MultiValidationViewHolder> {
    protected GenericMultiAnswerStatementInputFragment fragment;
    protected StatementVO statement;
    protected List<StatementResponseVO> items;
    protected RecyclerView recyclerView;

    public MultiStatementAdapter(GenericMultiAnswerStatementInputFragment fragment, StatementVO statement) {
        this.fragment = fragment;
        this.statement = statement;
    }

    public void setItems(List<StatementResponseVO> items) {
        // Does not notify the RecyclerView; the caller must trigger a rebind itself.
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept for refreshHolder, which can only find holders once the adapter is attached.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MultiValidationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statement_validation, parent, false);
        MediktorApp app = MediktorApp.getInstance();
        // The fragment is fixed in the constructor, so this test gives the same answer for every
        // row of one adapter.
        if (fragment instanceof MultiTextAnswerStatementInputFragment) {
            MultiTextViewHolder holder = app.getNewInstance(MultiTextViewHolder.class, view, fragment, statement, this);
            // The null check comes first, so unboxing never fails. For example, a limit of 1 gives
            // setShowCheckbox(false), the single yes button, while a null limit or a limit of 3
            // gives checkboxes.
            Integer max = statement.getMultiAnswerMaxCount();
            holder.setShowCheckbox(max == null || max != 1);
            return holder;
        }
        return app.getNewInstance(MultiValidationViewHolder.class, view, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiValidationViewHolder holder, int position) {
        // Every holder is a MultiValidationViewHolder, so binding a MultiTextViewHolder row also
        // goes through updateData.
        holder.updateData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** Rebinds the shown row of the statement, if any. */
    public void refreshHolder(String statementId) {
        // Checks every position, so duplicate ids all refresh; rows off screen return no holder
        // and are skipped.
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getStatement().getStatementId().equals(statementId)) {
                MultiValidationViewHolder holder = (MultiValidationViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.updateData(items.get(i));
                }
            }
        }
    }
}
