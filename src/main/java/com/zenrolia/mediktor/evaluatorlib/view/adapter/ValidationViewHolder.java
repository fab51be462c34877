/*
 * Binds one row of a yes/no validation list and sends each tap straight to the session. updateData
 * stores the session and the statement response, then paints the two radio buttons and the info
 * icon. The yes and no listeners toggle the response locally. They then build a separate answer
 * with the statement, the new response and the REASON source, set it on the session and call
 * SessionBO.doAnswerStatement. Taps do nothing until updateData has supplied a session and a
 * response with a statement.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.enums.AnswerSource;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;

public class ValidationViewHolder extends RecyclerView.ViewHolder
{
    private TextView symptomDetail;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RelativeLayout rlInfo;
    private View vYesButton;
    private View vNoButton;
    private View vInfoButton;
    private View rootView;
    private StatementResponseVO stResponse;
    /**
     * Session that receives the answers; set by updateData.
     */
    private SessionVO session;

    public ValidationViewHolder(View rootView)
    {
        super(rootView);
        this.rootView = rootView;
        this.symptomDetail = rootView.findViewById(R.id.tvVADescription);
        this.radioButton1 = this.rootView.findViewById(R.id.tvVARadio1);
        this.radioButton2 = this.rootView.findViewById(R.id.tvVARadio2);
        this.rlInfo = this.rootView.findViewById(R.id.flInfoContainer);
        this.vYesButton = this.rootView.findViewById(R.id.vYesButton);
        this.vNoButton = this.rootView.findViewById(R.id.vNoButton);
        this.vInfoButton = this.rootView.findViewById(R.id.vInfoButton);

        // Yes toggles: a YES response becomes UNK, and anything else (NO, UNK or null) becomes
        // YES. The local response is changed so the row shows the tap at once, while a fresh
        // answer object is what goes to the session.
        this.vYesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ((ValidationViewHolder.this.session != null) && (ValidationViewHolder.this.stResponse != null) && (ValidationViewHolder.this.stResponse.getStatement() != null)){
                    StatementResponseVO answer = new StatementResponseVO();
                    answer.setStatement(ValidationViewHolder.this.stResponse.getStatement());
                    // Answers from this list are marked with the REASON source.
                    answer.setAnswerSource(AnswerSource.REASON.getValue());

                    if(StatementResponseEnum.YES.equivalent(ValidationViewHolder.this.stResponse.getResponse())) {
                        ValidationViewHolder.this.radioButton1.setChecked(false);
                        ValidationViewHolder.this.radioButton2.setChecked(false);
                        ValidationViewHolder.this.stResponse.setResponse(StatementResponseEnum.UNK);
                        answer.setResponse(StatementResponseEnum.UNK);
                    } else if(!StatementResponseEnum.YES.equivalent(ValidationViewHolder.this.stResponse.getResponse())) {
                        ValidationViewHolder.this.radioButton1.setChecked(true);
                        ValidationViewHolder.this.radioButton2.setChecked(false);
                        ValidationViewHolder.this.stResponse.setResponse(StatementResponseEnum.YES);
                        answer.setResponse(StatementResponseEnum.YES);
                    }
                    // The answer must be set on the session first, because doAnswerStatement
                    // receives only the session.
                    ValidationViewHolder.this.session.setAnswer(answer);
                    MediktorApp.getBO(SessionBO.class).doAnswerStatement(ValidationViewHolder.this.session);
                }
            }
        });

        // No mirrors yes: a NO response becomes UNK, and anything else becomes NO. For example, a
        // row answered YES becomes NO in one tap, and its yes radio is cleared.
        this.vNoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ((ValidationViewHolder.this.session != null) && (ValidationViewHolder.this.stResponse != null) && (ValidationViewHolder.this.stResponse.getStatement() != null)){
                    StatementResponseVO answer = new StatementResponseVO();
                    answer.setStatement(ValidationViewHolder.this.stResponse.getStatement());
                    answer.setAnswerSource(AnswerSource.REASON.getValue());

                    if(StatementResponseEnum.NO.equivalent(ValidationViewHolder.this.stResponse.getResponse())) {
                        ValidationViewHolder.this.radioButton2.setChecked(false);
                        ValidationViewHolder.this.radioButton1.setChecked(false);
                        ValidationViewHolder.this.stResponse.setResponse(StatementResponseEnum.UNK);
                        answer.setResponse(StatementResponseEnum.UNK);
                    } else if(!StatementResponseEnum.NO.equivalent(ValidationViewHolder.this.stResponse.getResponse())) {
                        ValidationViewHolder.this.radioButton2.setChecked(true);
                        ValidationViewHolder.this.radioButton1.setChecked(false);
                        ValidationViewHolder.this.stResponse.setResponse(StatementResponseEnum.NO);
                        answer.setResponse(StatementResponseEnum.NO);
                    }
                    ValidationViewHolder.this.session.setAnswer(answer);
                    MediktorApp.getBO(SessionBO.class).doAnswerStatement(ValidationViewHolder.this.session);
                }
            }
        });

        // Opens the description page, which needs a response with a statement.
        this.rlInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ValidationViewHolder.this.openWebView(ValidationViewHolder.this.stResponse);
            }
        });
    }

    /**
     * Opens one new activity for help
     *
     * @param statementResponseVO the statement response to validate
     */
    private void openValidation(StatementResponseVO statementResponseVO)
    {
        Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();
        if (currentActivity == null) return;
        Intent intent = new Intent(currentActivity, MediktorApp.getInstance().getExtendedClass(StatementActivity.class));
        intent.putExtra("currentSession", this.session.toJsonString());
        intent.putExtra("statementResponse", statementResponseVO.toJsonString());
        intent.putExtra("moreInfo", true);
        currentActivity.startActivityForResult(intent, 1);
    }


    /**
     * Does nothing when there is no current activity. The statement must be non-null. The start
     * goes through the current activity.
     */
    private void openWebView(StatementResponseVO statementResponseVO) {
        Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();
        if (currentActivity == null) return;

        Intent intent = new Intent(currentActivity, MediktorApp.getInstance().getExtendedClass(StatementDescriptionWebViewActivity.class));
        intent.putExtra("title", statementResponseVO.getStatement().getDescriptionShort());
        intent.putExtra("body", statementResponseVO.getStatement().getDescriptionExtended());

        currentActivity.startActivity(intent);
    }

    /**
     * With a null response the views keep their earlier state, although the session and response
     * fields are still replaced. GONE, unlike INVISIBLE, removes the info area from the layout.
     */
    public void updateData(SessionVO session, StatementResponseVO stResponse)
    {
        this.session = session;
        this.stResponse = stResponse;
        if (stResponse != null) {
            if (stResponse.getStatement() != null) {
                this.symptomDetail.setText(stResponse.getStatement().getDescriptionShort());
            }
            // A null response, like any other value, clears both buttons
            if (StatementResponseEnum.NO.equivalent(stResponse.getResponse())) {
                this.radioButton2.setChecked(true);
                this.radioButton1.setChecked(false);
            } else if (StatementResponseEnum.YES.equivalent(stResponse.getResponse())) {
                this.radioButton1.setChecked(true);
                this.radioButton2.setChecked(false);
            } else {
                this.radioButton2.setChecked(false);
                this.radioButton1.setChecked(false);
            }
            if ((this.stResponse != null) && (this.stResponse.getStatement() != null)
                    && (this.stResponse.getStatement().getHasDescriptionExtended() != null) && this.stResponse.getStatement().getHasDescriptionExtended()) {
                rlInfo.setVisibility(View.VISIBLE);
            } else {
                this.rlInfo.setVisibility(View.GONE);
            }
        }
    }

    public StatementResponseVO getStResponse() {
        return stResponse;
    }
    /**
     * Replaces the response without repainting. The next tap acts on the new response, but the
     * radios keep their old state until updateData runs.
     */
    public void setStResponse(StatementResponseVO stResponse) {
        this.stResponse = stResponse;
    }
}
