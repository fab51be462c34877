package com.zenrolia.mediktor.mediktorui.generic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * Paged list: while more pages are allowed, one load-more row follows the subclass's rows, and
 * showing it asks the subclass for the next page (once, until finishedLoadingNextPage).
 */
public abstract class GenericRecyclerItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** View type of the load-more row: the layout id, so it can't clash with a subclass's types. */
    public static final int VIEW_LOAD_MORE = R.layout.item_listview_loadmore;

    private boolean allowMorePages = true;
    private boolean loadingNextPage = false;

    /** Asks for the next page; the subclass calls finishedLoadingNextPage once it has arrived. */
    public abstract void getNextPage();

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_loadmore, parent, false);
        return (VH) new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() == VIEW_LOAD_MORE && !loadingNextPage) {
            loadingNextPage = true;
            getNextPage();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_LOAD_MORE;
    }

    /** The rows this class adds: the load-more row, if more pages are allowed. */
    @Override
    public int getItemCount() {
        return allowMorePages ? 1 : 0;
    }

    public void finishedLoadingNextPage() {
        loadingNextPage = false;
    }

    public void setAllowMorePages(boolean allowMorePages) {
        this.allowMorePages = allowMorePages;
    }
}
