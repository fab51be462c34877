/*
 * Feeds a paged RecyclerView of history entries held in a HistoryVL, and shows a single
 * placeholder row when the loaded list is empty. getNextPage builds a request whose offset follows
 * the last page received and hands it to SessionBO.doGetHistory. addItems or setItems then store
 * the result, clear the pending request and tell the base adapter whether more pages may follow.
 * Because lastRequest works as an in-flight marker, getNextPage sends nothing while an earlier
 * request is still pending. Row counts and view types add this adapter's rows to whatever the base
 * class contributes.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericRecyclerItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryItemAdapter extends GenericRecyclerItemAdapter<RecyclerView.ViewHolder> {

    /**
     * Accumulated history shown by the adapter; while it is null, neither history rows nor the
     * placeholder are counted.
     */
    private HistoryVL items;
    /**
     * Pending page request; it is non-null from getNextPage until the next addItems or setItems
     * clears it.
     */
    private HistoryVL lastRequest;
    /**
     * Most recent page received; its offset plus its count gives the offset of the next request.
     */
    private HistoryVL lastAddedItems;

    /**
     * Id of the user whose history is listed; it is copied into new lists and requests and
     * compared with the app user when rows are bound.
     */
    private String externUserId;

    private static final int VIEW_HISTORY = 0;
    private static final int VIEW_HISTORY_EMPTY = 1;


    public HistoryVL getItems(){
        return items;
    }

    public void addItems(HistoryVL addedItems) {

        // Creates the list lazily so a first page can be added before any setItems call, and tags
        // it with the current user id.
        if(this.items == null){
            this.items = new HistoryVL();
            this.items.setExternUserId(externUserId);
        }

        lastAddedItems = addedItems;

        this.items.addOrUpdateItems(addedItems);
        // Clearing the pending request lets the next getNextPage call fetch again.
        lastRequest = null;

        finishedLoadingNextPage();

        // Check if there are more pages
        if(addedItems.size() < addedItems.getCount()){
            // No more items to add
            setAllowMorePages(false);
        }else{
            // Reached when the page is full, for example 20 items for a count of 20, so another
            // page may exist; 12 items for a count of 20 takes the branch above and stops paging.
            setAllowMorePages(true);
        }
    }

    /**
     * Replaces the whole list and treats it as the last page, so the next request starts at its
     * offset plus count; paging is re-enabled whatever its size.
     */
    public void setItems(HistoryVL items) {

        this.items = items;
        lastAddedItems = items;
        lastRequest = null;

        finishedLoadingNextPage();
        setAllowMorePages(true);
    }

    private void filterHistoryVL() {
        List<Integer> toRemove = new ArrayList<>();
        if (items != null) {
            for(GenericVO item : this.items){
                if(item instanceof SessionVO) {
                    SessionVO sessionVO = (SessionVO) item;
                    if(sessionVO.getValidation() < 2) {
                        toRemove.add(items.indexOf(item));
                    }else {
                        SessionConclusionVO finalConclusion = sessionVO.getSessionFinalConclusion();
                        if (finalConclusion != null
                                && finalConclusion.getCustom()
                                && (finalConclusion.getConclusionId() == null
                                || finalConclusion.getConclusionId().equals(""))) {
                            toRemove.add(items.indexOf(item));
                        }
                    }
                }
            }
            Collections.reverse(toRemove);
            for (int i=0; i<toRemove.size(); i++) {
                items.remove((int)toRemove.get(i));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both of this adapter's view types are built through MediktorApp.getNewInstance with the
        // inflated view as the only argument; any other type is left to the base adapter.
        if(viewType == VIEW_HISTORY_EMPTY) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_history_empty, parent, false);
            HistoryEmptyViewHolder viewHolder = MediktorApp.getInstance().getNewInstance(
                    HistoryEmptyViewHolder.class,
                    new Object[]{view});
            return viewHolder;
        }else if(viewType == VIEW_HISTORY){
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_list_item, parent, false);
            HistoryViewHolder viewHolder = MediktorApp.getInstance().getNewInstance(
                    HistoryViewHolder.class,
                    new Object[]{view});
            return viewHolder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        if (holder instanceof HistoryEmptyViewHolder) {
            HistoryEmptyViewHolder myHolder = (HistoryEmptyViewHolder) holder;

            String emptyTxt = Utils.getText("history_empty");
            myHolder.tvHistoryEmpty.setText(emptyTxt);

        } else {
            if (holder instanceof HistoryViewHolder) {
                HistoryViewHolder viewHolder = ((HistoryViewHolder) holder);
                // The position indexes items directly, because getItemViewType gives VIEW_HISTORY
                // only to positions below items.size().
                GenericVO item = items.get(position);
                String ownerExternUserId = externUserId;
                // A row gets the app user's id when the list belongs to that user or has no owner
                // set, and gets null when it shows someone else's history; for example,
                // externUserId "B" with app user "A" gives null.
                if(ownerExternUserId != null && !ownerExternUserId.equals(MediktorApp.getInstance().getExternUserId())){
                    ownerExternUserId = null;
                }else{
                    ownerExternUserId = MediktorApp.getInstance().getExternUserId();
                }
                viewHolder.setItem(item, ownerExternUserId);
            }
        }
    }

    @Override
    public void getNextPage(){
        // A non-null lastRequest means a page has already been requested, so repeated calls send
        // nothing until a result is stored.
        if(lastRequest == null){
            lastRequest = new HistoryVL();
            lastRequest.setExternUserId(externUserId);

            if(lastAddedItems != null){
                // The next offset follows the last page: offset 40 with count 20 requests from 60,
                // and with no page yet it starts at 0.
                lastRequest.setOffset(lastAddedItems.getOffset()+lastAddedItems.getCount());
            }else{
                lastRequest.setOffset(0);
            }

            MediktorApp.getBO(SessionBO.class).doGetHistory(lastRequest, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields the placeholder type for any position; positions past the history
        // rows fall through to the base type.
        if(items != null){
            if(items.size() == 0){
                return VIEW_HISTORY_EMPTY;
            }
            else if(position < items.size()){
                return VIEW_HISTORY;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Starts from the base adapter's own rows, then adds either one placeholder for an empty
        // list or one row per item; a null list adds nothing.
        int count = super.getItemCount();
        if(items != null){
            if(items.size() == 0){
                count += 1;
            }else{
                count += items.size();
            }
        }
        return count;
    }



    public String getExternUserId() {
        return externUserId;
    }

    public void setExternUserId(String externUserId) {
        this.externUserId = externUserId;
    }


    /**
     * Only redraws all rows; it changes no data or paging state.
     */
    public void refreshItems(){
        notifyDataSetChanged();
    }
}
