/*
 * Shows a list of checkboxes from three parallel arrays that setItems replaces together, and
 * passes each tap to the public callback field with that row's statement id and the box's state
 * after the tap. cleanAdapter empties the list by installing three zero-length arrays.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * One checkbox row per statement; a tap reports the statement id and the new state to the callback.
 */
public class CheckboxListItemAdapter extends RecyclerView.Adapter<CheckboxListItemAdapter.CheckboxViewHolder> {

    public interface MyCallback {
        void callbackCall(String id, Boolean checked);
    }

    public MyCallback callback;

    /**
     * These start as empty arrays so getItemCount returns 0 before setItems runs. The count comes
     * from statementIds alone, so descriptions and checked must be at least as long.
     */
    private String[] statementIds = new String[0];
    private String[] descriptions = new String[0];
    private Boolean[] checked = new Boolean[0];

    static class CheckboxViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        CheckboxViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbListItem);
        }
    }

    public void cleanAdapter() {
        setItems(new String[0], new String[0], new Boolean[0]);
    }

    /** The three arrays are aligned by index. */
    public void setItems(String[] statementIds, String[] descriptions, Boolean[] checked) {
        this.statementIds = statementIds;
        this.descriptions = descriptions;
        this.checked = checked;
        notifyDataSetChanged();
    }

    @Override
    public CheckboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckboxViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checkbox_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CheckboxViewHolder holder, int position) {
        // The id is read again on every bind, so a recycled holder reports the id of the row it
        // now shows.
        final String id = statementIds[position];
        holder.checkBox.setText(descriptions[position]);
        // A null entry in checked shows as unchecked instead of throwing on unboxing.
        holder.checkBox.setChecked(Boolean.TRUE.equals(checked[position]));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap only toggles the box. isChecked is read after the
                // CheckBox has toggled itself, so it gives the new state. This listener does not
                // write to the checked array.
                if (callback != null) {
                    callback.callbackCall(id, holder.checkBox.isChecked());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return statementIds.length;
    }
}
