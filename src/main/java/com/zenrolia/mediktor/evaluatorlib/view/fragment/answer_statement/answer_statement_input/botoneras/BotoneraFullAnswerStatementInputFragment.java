/*
 * Five-button answer card for DEFAULT_YES_PYES_UNK_PNO_NO statements. onCreateView inflates the
 * layout through the overridable getViewFromLayout and tags each button with an int code. It also
 * labels each button with text looked up by key through Utils.getText and sends every click
 * through one shared listener to buttonReleased. buttonReleased maps the tag to a
 * StatementResponseEnum and submits a single StatementResponseVO at once. No answer is kept
 * between taps, so isStatementAnswerOk is always true and the layout and initData hooks are empty.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.botoneras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;

public class BotoneraFullAnswerStatementInputFragment extends GenericAnswerStatementInputFragment {
    /**
     * A single listener is shared by all five buttons, and the clicked view's tag tells
     * buttonReleased which one was pressed.
     */
    protected View.OnClickListener touchButtonListener;
    protected Button btnYes;
    protected Button btnNo;
    protected Button btnMYes;
    protected Button btnMNo;
    protected Button btnUnk;

    /**
     * Tag codes must be distinct and must match the cases in buttonReleased.
     */
    protected final static int BTN_YES = 1;
    protected final static int BTN_NO = 2;
    protected final static int BTN_MYES = 3;
    protected final static int BTN_MNO = 4;
    protected final static int BTN_UNK = 5;

    /**
     * Subclasses can override this to inflate another layout. That layout must contain all five
     * button ids, or findViewById returns null and the setTag calls below fail.
     */
    protected View getViewFromLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_card_botonera_5_buttons_eval, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getViewFromLayout(inflater, container, savedInstanceState);

        this.touchButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonReleased(v);
            }
        };

        btnYes = view.findViewById(R.id.btnNewSi);
        btnNo = view.findViewById(R.id.btnNewNo);
        btnMYes = view.findViewById(R.id.btnNewQuizasSi);
        btnMNo = view.findViewById(R.id.btnNewQuizasNo);
        btnUnk = view.findViewById(R.id.btnNewNolose);

        // Tags are set as boxed Integers, which the (int) cast in buttonReleased unboxes.
        btnYes.setTag(BTN_YES);
        btnNo.setTag(BTN_NO);
        btnMYes.setTag(BTN_MYES);
        btnMNo.setTag(BTN_MNO);
        btnUnk.setTag(BTN_UNK);

        btnYes.setText(Utils.getText("si"));
        btnNo.setText(Utils.getText("no"));
        btnMYes.setText(Utils.getText("quiza_si"));
        btnMNo.setText(Utils.getText("quiza_no"));
        btnUnk.setText(Utils.getText("no_lo_se"));

        btnYes.setOnClickListener(touchButtonListener);
        btnNo.setOnClickListener(touchButtonListener);
        btnMYes.setOnClickListener(touchButtonListener);
        btnMNo.setOnClickListener(touchButtonListener);
        btnUnk.setOnClickListener(touchButtonListener);

        return view;
    }

    protected void buttonReleased(View button) {
        // UNK is the default, so any tag outside the five codes submits UNK. For example, the
        // maybe-yes button carries tag 3, which maps to P_YES.
        StatementResponseEnum answer = StatementResponseEnum.UNK;

        switch ((int) button.getTag()) {
            case BTN_YES:
                answer = StatementResponseEnum.YES;
                break;
            case BTN_NO:
                answer = StatementResponseEnum.NO;
                break;
            case BTN_MYES:
                answer = StatementResponseEnum.P_YES;
                break;
            case BTN_MNO:
                answer = StatementResponseEnum.P_NO;
                break;
            case BTN_UNK:
                answer = StatementResponseEnum.UNK;
                break;
            default:
                break;
        }
        // The response is built for the current statement and submitted straight away, so one tap
        // answers the statement without a continue step.
        StatementResponseVO auxVO = new StatementResponseVO(statement, answer);
        statementWasAnsweredWith(auxVO);
    }

    @Override
    public boolean isStatementAnswerOk() {
        return true;
    }

    @Override
    public void updateLayout() {
        // nothing to do here;
    }

    @Override
    public void refreshLayout() {
        // nothing to do here;
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.DEFAULT_YES_PYES_UNK_PNO_NO;
    }

    @Override
    public void initData(StatementResponseVO auxVO) {
        //nothing here, no stored response
    }

    @Override
    public void initData() {
        //nothing here, no stored response
    }
}
