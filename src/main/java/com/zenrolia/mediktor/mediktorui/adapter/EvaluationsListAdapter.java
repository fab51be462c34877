/*
 * Backs the evaluations list. Every entry in the SessionVL is cast to SessionVO. An entry with an
 * HTML message becomes a header row, and every other entry becomes a session row showing its
 * reason and a locale-formatted date. Rows picked for deletion are held in the fragment's delete
 * list, keyed by adapter position. A tap calls pickDelete or removeDelete and then redraws the
 * whole list. Neither setItems nor removeItem notifies the list, so callers refresh it themselves.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.SessionVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.EvaluationsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Session rows and age-band header rows (a header is a SessionVO carrying only an HTML message).
 * Tapping a session row selects it for hiding, tapping it again unselects it.
 */
public class EvaluationsListAdapter extends RecyclerView.Adapter<EvaluationsListAdapter.RowViewHolder> {

    private static final int VIEW_SESSION = 0;
    private static final int VIEW_HEADER = 1;

    private final EvaluationsFragment fragment;
    /**
     * Starts empty so getItemCount is 0 before setItems runs.
     */
    private SessionVL items = new SessionVL();

    static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDate;

        RowViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvEvaluationTitle);
            tvDate = itemView.findViewById(R.id.tvEvaluationDate);
        }
    }

    public EvaluationsListAdapter(EvaluationsFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(SessionVL items) {
        this.items = items;
    }

    public String getSessionID(int position) {
        return ((SessionVO) items.get(position)).getSessionId();
    }

    /** Removes the rows at these positions (duplicates allowed), highest first so none shifts. */
    public void removeItem(ArrayList<Integer> positions) {
        // The TreeSet drops duplicates and sorts ascending, and reversing it deletes from the end
        // so the lower positions stay valid. For example, [1, 3, 1] becomes [3, 1]: row 3 is
        // removed, then row 1.
        ArrayList<Integer> sorted = new ArrayList<>(new TreeSet<>(positions));
        Collections.reverse(sorted);
        for (int position : sorted) {
            items.remove(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends only on whether an HTML message is present. onCreateViewHolder and
        // onBindViewHolder both rely on this test.
        return ((SessionVO) items.get(position)).getHtmlMessage() != null ? VIEW_HEADER : VIEW_SESSION;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_HEADER ? R.layout.evaluations_list_header : R.layout.evaluations_list_item;
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, final int position) {
        SessionVO session = (SessionVO) items.get(position);
        if (getItemViewType(position) == VIEW_HEADER) {
            ((TextView) holder.itemView).setText(Html.fromHtml(session.getHtmlMessage()));
            return;
        }
        holder.tvTitle.setText(session.getReason());
        holder.tvDate.setText(android.text.format.DateFormat.getDateFormat(holder.itemView.getContext())
                .format(session.getDate()));
        // The selection is captured at bind time, so a tap toggles against the state that was
        // drawn. notifyDataSetChanged then rebinds every row, which refreshes both this value and
        // the background.
        final boolean selected = fragment.getDeletelist().contains(position);
        holder.itemView.setBackgroundColor(selected
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.GR6) : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) {
                    fragment.removeDelete(position);
                } else {
                    fragment.pickDelete(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
