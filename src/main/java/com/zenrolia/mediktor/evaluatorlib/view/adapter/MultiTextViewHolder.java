/*
 * Binds one row of a multiple-text question, where the user marks statements with a yes radio or a
 * checkbox, and applies the question's answer limit to yes taps. updateData paints the row from
 * its response and fades unanswered rows once the limit is reached. yesClicked checks the limit
 * before it hands over to the parent holder's yes handling. For single-choice questions, every
 * other row is cleared through the fragment and the adapter before this one is selected.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.enums.AnswerSource;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;

public class MultiTextViewHolder extends MultiValidationViewHolder
{
    protected CheckBox checkBox1;
    protected StatementVO mainStatement;

    MultiStatementAdapter adapter;
    /**
     * Answer limit read once at construction. yesClicked uses this copy, while updateData reads
     * the limit again from the statement.
     */
    private Integer maxCount = 0;
    private LinearLayout rlComplete;

    public MultiTextViewHolder(View rootView, MultiTextAnswerStatementInputFragment fragment, StatementVO statementVO, MultiStatementAdapter adapter) {
        super(rootView, fragment);
        this.mainStatement = statementVO;
        this.rlComplete = this.rootView.findViewById(R.id.rl_complete);

        this.maxCount = this.mainStatement.getMultiAnswerMaxCount();
        this.adapter = adapter;
        this.checkBox1 = rootView.findViewById(R.id.cbVARadio1);
    }

    @Override
    public AnswerSource getAnswerSource() {
        return AnswerSource.USER;
    }

    @Override
    protected void yesClicked() {

        int countSelected = this.fragment.getCountSelected();
        if (this.maxCount != null) {
            if (this.maxCount.intValue() == 1) {
                if ((this.stResponse != null) && (this.stResponse.getStatement() != null)) {
                    // Single choice: clear every other answer
                    for (StatementResponseVO innerStatement : mainStatement.getInnerStatementList()) {
                        if (!innerStatement.getStatement().getStatementId().equals(stResponse.getStatement().getStatementId())) {
                            this.fragment.imageUnClicked(innerStatement);
                            this.adapter.refreshHolder(innerStatement.getStatement().getStatementId());
                        }
                    }
                    super.yesClicked();
                }
            } else {
                if (maxCount.intValue() <= countSelected) {
                    if ((stResponse != null) && (stResponse.getStatement() != null)) {
                        if (StatementResponseEnum.YES.equivalent(stResponse.getResponse())) {
                            this.radioButton1.setChecked(false);
                            this.checkBox1.setChecked(false);
                            this.radioButton2.setChecked(false);
                            this.stResponse.setResponse(StatementResponseEnum.UNK);
                            this.fragment.selectResponse(this.stResponse, StatementResponseEnum.UNK);
                        }
                    }
                } else {
                    super.yesClicked();
                    // Keeps the checkbox in step with the response left by the parent's yes
                    // handling, since the checkbox can stand in for the yes radio.
                    this.checkBox1.setChecked(StatementResponseEnum.YES.equivalent(stResponse.getResponse()));
                }
            }
        } else {
            super.yesClicked();
            this.checkBox1.setChecked(StatementResponseEnum.YES.equivalent(stResponse.getResponse()));
        }
    }

    @Override
    protected void infoClicked() {
        openWebView(stResponse);
    }

    @Override
    public void updateData(StatementResponseVO stResponse) {
        this.stResponse = stResponse;

        if (stResponse != null) {
            if (stResponse.getStatement() != null) {
                symptomDetail.setText(stResponse.getStatement().getDescriptionShort());
            }

            if (stResponse.getResponse() == null) {
                stResponse.setResponse(StatementResponseEnum.UNK);
            }
            if (StatementResponseEnum.NO.equivalent(stResponse.getResponse())) {
                this.rlComplete.setAlpha(1);
                radioButton2.setChecked(true);
                radioButton1.setChecked(false);
                checkBox1.setChecked(false);
            } else if (StatementResponseEnum.YES.equivalent(stResponse.getResponse())) {
                this.rlComplete.setAlpha(1);
                radioButton1.setChecked(true);
                checkBox1.setChecked(true);
                radioButton2.setChecked(false);
            } else {
                int countSelected = this.fragment.getCountSelected();

                Integer maxCount = this.mainStatement.getMultiAnswerMaxCount();
                // A limit of 1 never fades a row, since a new pick replaces the old one there.
                if ((maxCount != null) && (maxCount.intValue() != 1) && (countSelected >= maxCount)) {
                    this.rlComplete.setAlpha(0.5f);
                } else {
                    this.rlComplete.setAlpha(1);
                }
                radioButton2.setChecked(false);
                radioButton1.setChecked(false);
                checkBox1.setChecked(false);
            }
        }

        // INVISIBLE hides the info area but keeps its space in the layout.
        if ((stResponse != null) && (stResponse.getStatement() != null)
                && (stResponse.getStatement().getHasDescriptionExtended() != null) && (stResponse.getStatement().getHasDescriptionExtended())) {
            rlInfo.setVisibility(View.VISIBLE);
        } else {
            rlInfo.setVisibility(View.INVISIBLE);
        }
        updateDummy();
    }

    private void openWebView(StatementResponseVO statementResponseVO) {
        Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();
        if (currentActivity == null) return;

        Intent intent = new Intent(currentActivity, MediktorApp.getInstance().getExtendedClass(StatementDescriptionWebViewActivity.class));
        intent.putExtra("title", statementResponseVO.getStatement().getDescriptionShort());
        intent.putExtra("body", statementResponseVO.getStatement().getDescriptionExtended());

        // Does nothing without a current activity, which here only serves to build the intent; the
        // start itself goes through the application context.
        MediktorApp.getInstance().getAppContext().startActivity(intent);
    }

    /**
     * Shows either the checkbox or the first radio, never both; this class keeps the two in the
     * same checked state.
     */
    public void setShowCheckbox(boolean isVisible) {
        this.checkBox1.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.radioButton1.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
}
