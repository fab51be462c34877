/*
 * Two-button yes/no card for DEFAULT_YES_NO statements. onCreateView inflates the layout through
 * the overridable getViewFromLayout, tags the buttons 1 and 2, labels them via Utils.getText and
 * routes both to one listener. buttonReleased maps the tag to YES or NO and submits a
 * StatementResponseVO for the current statement at once. Because no selection is stored,
 * validation always passes and the layout and initData hooks are empty.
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

public class BotoneraYesNoAnswerStatementInputFragment extends GenericAnswerStatementInputFragment {
    protected View.OnClickListener touchButtonListener;
    protected Button btnYesAlone;
    protected Button btnNoAlone;

    /**
     * The tag values must match the switch cases in buttonReleased.
     */
    protected final static int BTN_YES = 1;
    protected final static int BTN_NO = 2;

    /**
     * An overriding layout must contain btnNewSiAlone and btnNewNoAlone, or the setTag calls below
     * fail on null views.
     */
    protected View getViewFromLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_card_botonera_2_buttons_eval, container, false);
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

        btnYesAlone = view.findViewById(R.id.btnNewSiAlone);
        btnNoAlone = view.findViewById(R.id.btnNewNoAlone);

        btnYesAlone.setTag(BTN_YES);
        btnNoAlone.setTag(BTN_NO);

        btnYesAlone.setText(Utils.getText("si"));
        btnNoAlone.setText(Utils.getText("no"));

        btnYesAlone.setOnClickListener(touchButtonListener);
        btnNoAlone.setOnClickListener(touchButtonListener);

        return view;
    }

    protected void buttonReleased(View button) {
        // UNK is reached only for a tag other than 1 or 2. With the tags set in onCreateView, the
        // yes button submits YES and the no button submits NO.
        StatementResponseEnum answer = StatementResponseEnum.UNK;

        switch ((int) button.getTag()) {
            case BTN_YES:
                answer = StatementResponseEnum.YES;
                break;
            case BTN_NO:
                answer = StatementResponseEnum.NO;
                break;
            default:
                break;
        }
        // The response is submitted immediately on tap, with no confirmation button.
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
        return statement.getQuestionTypeEnum() == QuestionType.DEFAULT_YES_NO;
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
