/*
 * Lays out a session summary as a list of banners, one row per key in the session conclusions'
 * summary order, plus a feedback row at the end when feedback is on. getItemViewType maps each key
 * string to a banner type. onCreateViewHolder inflates the matching layout and builds the holder
 * through MediktorApp.getNewInstance with explicit constructor parameter types. onBindViewHolder
 * then hands the whole SessionVO to that holder. setSession swaps the session and the feedback
 * flag without calling any notify method.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

public class NewSessionSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes for the banners; getItemViewType returns -1 for a key it does not know.
     */
    protected static final int TYPE_RECOMENDATION = 1;
    protected static final int TYPE_DISEASES = 2;
    protected static final int TYPE_URGENCY = 3;
    protected static final int TYPE_SPECIALISTS = 4;
    protected static final int TYPE_FEEDBACK = 5;
    protected static final int TYPE_PROMINENT = 6;
    protected SessionVO currentSession;
    protected Context context;
    /**
     * When true, one extra feedback row is counted after the summary keys.
     */
    protected boolean feedback;

    /**
     * Starts with an empty SessionVO and feedback on; getItemCount returns 0 while the session has
     * no conclusions or no summary order.
     */
    public NewSessionSummaryAdapter(Context inContext) {
        this.feedback = true;
        this.currentSession = new SessionVO();
        this.context = inContext;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("type", String.valueOf(viewType));
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        if(viewType == TYPE_RECOMENDATION){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_recomendation, parent, false);
            viewHolder = MediktorApp.getInstance().getNewInstance(RecomendationSummaryBannerViewHolder.class, new Class[]{View.class},
                    new Object[]{view});
        }

        if(viewType == TYPE_DISEASES){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_diseases, parent, false);
            viewHolder = MediktorApp.getInstance().getNewInstance(DiseasesSummaryBannerViewHolder.class, new Class[]{View.class},
                    new Object[]{view});
        }

        if(viewType == TYPE_PROMINENT){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_prominent, parent, false);
            viewHolder = MediktorApp.getInstance().getNewInstance(ProminentSummaryBannerViewHolder.class, new Class[]{View.class},
                    new Object[]{view});
        }

        if(viewType == TYPE_URGENCY){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_urgency_summary, parent, false);
            viewHolder = MediktorApp.getInstance().getNewInstance(UrgencySummaryBannerViewHolder.class, new Class[]{View.class},
                    new Object[]{view});
        }

        if(viewType == TYPE_SPECIALISTS){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_chats, parent, false);
            // Only the chats banner also receives the Context given to this adapter, hence the
            // two-element type and argument arrays.
            viewHolder = MediktorApp.getInstance().getNewInstance(ChatsSummaryBannerViewHolder.class, new Class[]{View.class, Context.class},
                    new Object[]{view, context});
        }

        if(viewType == TYPE_FEEDBACK){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.summary_feedback, parent, false);
            viewHolder = MediktorApp.getInstance().getNewInstance(FeedbackSummaryBannerViewHolder.class, new Class[]{View.class},
                    new Object[]{view});
        }

        // A key with no banner gets an empty row
        if (viewHolder == null) {
            // An anonymous ViewHolder around a bare View gives a blank row, since RecyclerView
            // requires a non-null holder.
            viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast matches the holder created for
        // that same type; a -1 row matches no branch and stays blank.
        int type = getItemViewType(position);

            if(type == TYPE_RECOMENDATION){
                RecomendationSummaryBannerViewHolder recomendationVH = (RecomendationSummaryBannerViewHolder) holder;
                recomendationVH.setAdapter(currentSession);
            }

            if(type == TYPE_DISEASES){
                DiseasesSummaryBannerViewHolder diseasesVH = (DiseasesSummaryBannerViewHolder) holder;
                diseasesVH.setAdapter(currentSession);
            }

            if(type == TYPE_URGENCY){
                UrgencySummaryBannerViewHolder urgencyVH = (UrgencySummaryBannerViewHolder) holder;
                urgencyVH.setAdapter(currentSession);
            }

            if(type == TYPE_SPECIALISTS){
                ChatsSummaryBannerViewHolder chatsVH = (ChatsSummaryBannerViewHolder) holder;
                chatsVH.setAdapter(currentSession);
            }

            if(type == TYPE_PROMINENT){
                ProminentSummaryBannerViewHolder prominentVH = (ProminentSummaryBannerViewHolder) holder;
                prominentVH.setAdapter(currentSession);
            }

            if(type == TYPE_FEEDBACK){
                FeedbackSummaryBannerViewHolder feedbackVH = (FeedbackSummaryBannerViewHolder) holder;
                feedbackVH.setAdapter(currentSession);
            }
    }

    @Override
    public int getItemCount() {

        // A missing session, conclusions object or summary order yields no rows at all, the
        // feedback row included.
        if(currentSession == null){
            return 0;
        }

        if(currentSession.getSessionConclusions() == null){
            return 0;
        }

        if(currentSession.getSessionConclusions().getSummaryOrder() == null){
            return 0;
        }

        // For example, three summary keys give 4 rows with feedback and 3 without.
        if(feedback){
            return currentSession.getSessionConclusions().getSummaryOrder().size()+1;
        }

        return currentSession.getSessionConclusions().getSummaryOrder().size();

    }

    @Override
    public int getItemViewType(int position) {

        // When feedback is on, the last position is the feedback row: with 3 keys, count is 4 and
        // position 3 returns TYPE_FEEDBACK before the order list, which has only indexes 0 to 2,
        // is read.
        int count = getItemCount();
        if(feedback && (position == count-1)){
            return TYPE_FEEDBACK;
        }

        // Other positions index the summary order; keys are compared exactly, so any other string
        // falls through to -1.
        String key = currentSession.getSessionConclusions().getSummaryOrder().get(position);
        if(key.equals("SUMMARY_SESSIONRECOMMENDATION_KEY")){
            return TYPE_RECOMENDATION;
        } if(key.equals("SUMMARY_SESSIONCONCLUSIONLIST_KEY")){
            return TYPE_DISEASES;
        } if(key.equals("SUMMARY_SESSIONURGENCYSEVERITY_KEY")){
            return TYPE_URGENCY;
        } if(key.equals("SUMMARY_SESSIONURGENCYSTATEMENT_KEY")){
            return TYPE_PROMINENT;
        }
        if(key.equals("SUMMARY_SESSIONEXTERNUSERLIST_KEY")){
            return TYPE_SPECIALISTS;
        }

        return -1;
    }


    /**
     * Stores both values only; no notify call is made here.
     */
    public void setSession(SessionVO session, boolean feedbackBanner) {
        feedback = feedbackBanner;
        currentSession = session;
    }
}
