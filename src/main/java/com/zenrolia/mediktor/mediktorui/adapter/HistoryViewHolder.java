/*
 * Binds one history row and handles taps on it. setItem stores the entry and the owner id, then
 * refreshData fills the title, date and icon for either a SessionVO or an ExternUserGroupVO. A tap
 * opens a session summary for a session, or a chat for a user group. Each of those activity
 * classes is loaded by name and passed through MediktorApp.getExtendedClass, and any exception on
 * the way is caught, so the tap then has no effect.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import java.text.DateFormat;

public class HistoryViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    TextView tvTitle;
    TextView tvSubTitle;
    ImageView ivIcon;

    GenericVO item;
    /**
     * Id passed in by the adapter; it is null when the list belongs to another user and is used to
     * pick the group description.
     */
    String listOwnerExternUserId;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        tvTitle = rootView.findViewById(R.id.tvHistoryTitle);
        tvSubTitle = rootView.findViewById(R.id.tvHistorySubTitle);
        ivIcon = rootView.findViewById(R.id.ivHistoryTitle);

        // The whole row is the tap target.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedViewHolder();
            }
        });
    }

    public void refreshData(){
        if(item instanceof SessionVO){
            SessionVO sessionVO = (SessionVO) item;

            tvTitle.setText(sessionVO.getReason());

            // The date follows the device's locale and date settings through Android's DateFormat
            // helper.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MediktorApp.getInstance().getAppContext());
            tvSubTitle.setText(dateFormat.format(sessionVO.getDate()));

            ivIcon.setImageResource(R.drawable.mdk_icon_evaluation_dark);

        }else if(item instanceof ExternUserGroupVO){
            ExternUserGroupVO externUserGroupVO = (ExternUserGroupVO) item;

            // The text is chosen for listOwnerExternUserId, which may be null.
            String description = externUserGroupVO.getDescriptionForExternUserId(listOwnerExternUserId);

            tvTitle.setText(description);

            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MediktorApp.getInstance().getAppContext());
            tvSubTitle.setText(dateFormat.format(externUserGroupVO.getDate()));

            ivIcon.setImageResource(R.drawable.mdk_icon_chat_dark);
        }
    }

    public void setItem(GenericVO item, String listOwnerExternUserId){
        this.listOwnerExternUserId = listOwnerExternUserId;
        this.item = item;
        refreshData();
    }

    protected void onClickedViewHolder(){

        // Both branches require a current activity, even though the session path starts from the
        // application context; with no activity or no bound item the tap is ignored.
        Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();

        if(currentActivity == null){
            return;
        }

        if(item == null){
            return;
        }

        if(item instanceof SessionVO){
            navigateToValidatedActivity((SessionVO) item);
        }else if(item instanceof ExternUserGroupVO){

            try {
                ExternUserGroupVO partner = (ExternUserGroupVO) item;

                // Resolved by name at run time, so the chat screen opens only when this class can
                // be loaded; it receives disablePartnerActions set to true and the group id as
                // extras.
                Class clazz = Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity");
                clazz = MediktorApp.getInstance().getExtendedClass(clazz);
                Intent intent = new Intent(currentActivity, clazz);
                intent.putExtra("disablePartnerActions", true);
                intent.putExtra("externUserGroupId", partner.getExternUserGroupId());
                currentActivity.startActivity(intent);
            }catch (Exception e){
                // Chat module not available
            }

        }


    }


    /**
     * Starts from the application context, not an activity, so in a new task. It does nothing if
     * that context is null.
     */
    private void navigateToValidatedActivity(SessionVO session) {
        Context ctx = MediktorApp.getInstance().getAppContext();
        if(ctx == null){
            return;
        }


        Intent intent;
        try {
            Class clazz = Class.forName("com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity");
            clazz = MediktorApp.getInstance().getExtendedClass(clazz);
            intent = new Intent(ctx, clazz);
            // The session travels as a JSON string, and feedback is passed as false.
            intent.putExtra("currentSession", session.toJsonString());
            intent.putExtra("feedback", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }catch (Exception e){
            // Evaluator module not available
        }
    }
}
