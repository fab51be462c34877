/*
 * Views are looked up once in the constructor. updateData stores the response and mirrors it into
 * the two radio buttons and the info button. Taps on the yes and no areas go through toggle to
 * fragment.selectResponse, and a tap on info opens the description screen with the statement's
 * title and body. Subclasses can change yesClicked, getAnswerSource and updateDummy.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericMultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.enums.AnswerSource;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;

/**
 * Row with yes/no radio buttons for one inner statement of a multi input. A tap toggles the row's
 * answer (a chosen answer tapped again goes back to UNK) through the fragment.
 */
public class MultiValidationViewHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected GenericMultiAnswerStatementInputFragment fragment;
    /**
     * The response last bound by updateData; null until the first bind, and toggle ignores taps
     * until then.
     */
    protected StatementResponseVO stResponse;
    protected TextView symptomDetail;
    /**
     * radioButton1 shows YES and radioButton2 shows NO; they only display the state, while taps
     * land on vYesButton and vNoButton.
     */
    protected RadioButton radioButton1;
    protected RadioButton radioButton2;
    protected RelativeLayout rlInfo;

    public MultiValidationViewHolder(View rootView, GenericMultiAnswerStatementInputFragment fragment) {
        super(rootView);
        this.rootView = rootView;
        this.fragment = fragment;
        symptomDetail = rootView.findViewById(R.id.tvVADescription);
        radioButton1 = rootView.findViewById(R.id.tvVARadio1);
        radioButton2 = rootView.findViewById(R.id.tvVARadio2);
        rlInfo = rootView.findViewById(R.id.flInfoContainer);
        // Yes goes through yesClicked, so a subclass can change what a yes tap does; no goes
        // straight to toggle.
        rootView.findViewById(R.id.vYesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesClicked();
            }
        });
        rootView.findViewById(R.id.vNoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(StatementResponseEnum.NO);
            }
        });
        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoClicked();
            }
        });
    }

    public AnswerSource getAnswerSource() {
        // Stamped on the response before each toggle; a subclass can override it to record another
        // source.
        return AnswerSource.USER;
    }

    protected void yesClicked() {
        toggle(StatementResponseEnum.YES);
    }

    private void toggle(StatementResponseEnum value) {
        if (stResponse != null && stResponse.getStatement() != null) {
            // The source is set before selectResponse, so the fragment receives a response already
            // marked with who answered.
            stResponse.setAnswerSource(getAnswerSource().getValue());
            // Example: the response is YES and yes is tapped; YES.equivalent(YES) is true, so UNK
            // is sent and the answer clears. Tapping no instead sends NO. The buttons change only
            // on the next updateData.
            fragment.selectResponse(stResponse, value.equivalent(stResponse.getResponse()) ? StatementResponseEnum.UNK : value);
        }
    }

    /** Opens the statement's extended description. */
    protected void infoClicked() {
        Intent intent = new Intent(rootView.getContext(), MediktorApp.getInstance().getExtendedClass(StatementDescriptionWebViewActivity.class));
        intent.putExtra("title", stResponse.getStatement().getDescriptionShort());
        intent.putExtra("body", stResponse.getStatement().getDescriptionExtended());
        rootView.getContext().startActivity(intent);
    }

    public void updateData(StatementResponseVO stResponse) {
        this.stResponse = stResponse;
        symptomDetail.setText(stResponse.getStatement().getDescriptionShort());
        // Each button is checked only when the response is equivalent to its value, so the buttons
        // follow the data, not the last tap.
        radioButton1.setChecked(StatementResponseEnum.YES.equivalent(stResponse.getResponse()));
        radioButton2.setChecked(StatementResponseEnum.NO.equivalent(stResponse.getResponse()));
        Boolean extended = stResponse.getStatement().getHasDescriptionExtended();
        // A null flag counts as false; INVISIBLE, unlike GONE, keeps the info button's space in
        // the layout.
        rlInfo.setVisibility(extended != null && extended ? View.VISIBLE : View.INVISIBLE);
        updateDummy();
    }

    /** Hook run at the end of every bind. */
    protected void updateDummy() {
    }
}
