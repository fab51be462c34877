/*
 * Shows a multi-answer statement as a card with a list of responses, "si"/"no" header labels and a
 * continue button. onCreateView inflates the card, and onViewCreated binds its views and wires the
 * button. It then calls refreshLayout, which builds a fresh adapter over statementResponses and
 * installs it in the recycler view before the superclass onViewCreated runs. updateLayout only
 * pushes the current statementResponses into that existing adapter, so it depends on refreshLayout
 * having run first. Only the MULTI question type is accepted.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.adapter.MultiStatementAdapter;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.utils.DividerItemDecoration;

public class MultiAnswerStatementInputFragment extends GenericMultiAnswerStatementInputFragment {
    protected View multiCard;
    protected RelativeLayout rvMultiPregunta;
    protected LinearLayout lyCardSymptomHead;
    protected TextView textView3;
    protected TextView textView4;
    protected View btContinue;
    protected MultiStatementAdapter multiStatementAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_card_multipregunta, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A successful submit disables the button, so re-enabling it here makes it clickable again
        // whenever the fragment resumes.
        btContinue.setEnabled(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Both layout methods test multiCard, so they do nothing until this assignment has run.
        multiCard = view;

        rvMultiPregunta = multiCard.findViewById(R.id.rlMultiPregunta);

        lyCardSymptomHead = multiCard.findViewById(R.id.lyCardSymptomHead);
        textView3 = multiCard.findViewById(R.id.textView3);
        textView4 = multiCard.findViewById(R.id.textView4);

        recyclerViewMultiRespuesta = multiCard.findViewById(R.id.rvMultiRespuesta);

        btContinue = multiCard.findViewById(R.id.btContinue);
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statementResponses are submitted only when the inherited check passes. After a
                // submit the button stays disabled until onResume or onViewCreated enables it
                // again.
                if (isStatementAnswerOk()) {
                    statementWasAnsweredWith(statementResponses);
                    btContinue.setEnabled(false); //to avoid double clicking
                } else {
                    showStatementError();
                }
            }
        });

        rvMultiPregunta.setVisibility(View.VISIBLE);
        btContinue.setEnabled(true);

        // This runs before super.onViewCreated, so the adapter and recycler setup are already in
        // place when the superclass code runs.
        refreshLayout();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.MULTI;
    }

    @Override
    public void updateLayout() {
        // multiCard is set in onViewCreated just before refreshLayout creates the adapter, so
        // passing this guard also means multiStatementAdapter has been assigned.
        if (multiCard != null) {
            multiStatementAdapter.setItems(statementResponses);
            multiStatementAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshLayout() {
        if (multiCard != null) {
            lyCardSymptomHead.setVisibility(View.VISIBLE);
            textView3.setText(Utils.getText("si"));
            textView4.setText(Utils.getText("no"));

            btContinue.setVisibility(View.VISIBLE);

            // Each refresh replaces the adapter with a new instance from the app factory, built
            // for this fragment and statement, and then loads the current responses into it.
            multiStatementAdapter = MediktorApp.getInstance().getNewInstance(MultiStatementAdapter.class, this, statement);
            multiStatementAdapter.setItems(statementResponses);

            // The layout manager is also replaced on every refresh, whereas the decoration below
            // is added only once.
            recyclerViewMultiRespuesta.setLayoutManager(new LinearLayoutManager(getActivity()));

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MediktorCoreApp.getInstance().getAppContext(), R.drawable.divider);
            // Only the first refresh adds the decoration, so dividers are not stacked.
            if (recyclerViewMultiRespuesta.getItemDecorationCount() == 0) {
                recyclerViewMultiRespuesta.addItemDecoration(dividerItemDecoration);
            }
            recyclerViewMultiRespuesta.setHasFixedSize(true);
            // Nested scrolling is turned off so the list does not run its own nested scroll inside
            // the card.
            recyclerViewMultiRespuesta.setNestedScrollingEnabled(false);
            recyclerViewMultiRespuesta.setAdapter(multiStatementAdapter);
            multiStatementAdapter.notifyDataSetChanged();

            // This is called after setAdapter, so the inherited hook runs with the new adapter
            // already attached.
            newAdapterWasSet();

        }
    }

    @Override
    protected void hideControlsForMax1Selected() {
        // Uses GONE rather than disabling, so the button also stops taking up space in the card.
        btContinue.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldHideKeyboard() {
        return true;
    }


}
