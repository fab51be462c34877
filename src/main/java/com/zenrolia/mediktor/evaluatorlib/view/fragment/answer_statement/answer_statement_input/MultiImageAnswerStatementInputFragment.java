/*
 * Shows multi-answer image statements (MULTI_IMAGE or MULTI_IMAGE_TEXT) as a grid with a continue
 * button. onViewCreated binds views using the mediktorui resource ids, wires continue and calls
 * refreshLayout. refreshLayout builds a new adapter over statementResponses, installs it, and then
 * calls updateLayout, which picks a column count from the response count and the screen
 * orientation and sets a grid layout manager. Continue submits statementResponses when
 * isStatementAnswerOk passes and otherwise shows the statement error. Both layout methods do
 * nothing until rvMultiImage is bound.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.adapter.MultiImageAdapter;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

public class MultiImageAnswerStatementInputFragment extends GenericMultiAnswerStatementInputFragment {
    protected RelativeLayout rvMultiImage;
    protected View btContinue;
    protected MultiImageAdapter multiImageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_multi_picture, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        rvMultiImage = view.findViewById(com.zenrolia.mediktor.mediktorui.R.id.rlMultiImage);
        recyclerViewMultiRespuesta = view.findViewById(com.zenrolia.mediktor.mediktorui.R.id.rvMultiImage);

        btContinue = view.findViewById(com.zenrolia.mediktor.mediktorui.R.id.btContinue);
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid answer is submitted and the button is disabled to stop a second submit.
                // An invalid one leaves the button enabled and shows the error.
                if (isStatementAnswerOk()) {
                    statementWasAnsweredWith(statementResponses);
                    btContinue.setEnabled(false); //to avoid double clicking
                } else {
                    showStatementError();
                }
            }
        });

        btContinue.setEnabled(true);

        // This runs before super.onViewCreated, so the grid already has its adapter and layout
        // manager when the superclass code runs.
        refreshLayout();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.MULTI_IMAGE ||
                statement.getQuestionTypeEnum() == QuestionType.MULTI_IMAGE_TEXT;
    }

    @Override
    public void updateLayout() {
        if (rvMultiImage != null) {
            multiImageAdapter.setItems(statementResponses);

            // Up to 3 responses give 2 columns, including the empty case. Exactly 4 give 4 columns
            // in landscape and 2 in portrait. 5 or more give 6 in landscape and 3 in portrait. For
            // example, 7 responses in portrait use 3 columns and fill rows of 3, 3 and 1.
            int orientation = getResources().getConfiguration().orientation;

            final int columns;
            if (statementResponses.size() <= 3) {
                columns = 2;
            } else {
                if (statementResponses.size() == 4) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        columns = 4;
                    } else {
                        columns = 2;
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        columns = 6;
                    } else {
                        columns = 3;
                    }
                }
            }

            // A new grid manager is created on every update, so the column count follows the
            // current item count and orientation.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns, GridLayoutManager.VERTICAL, false);

            recyclerViewMultiRespuesta.setHasFixedSize(true);
            recyclerViewMultiRespuesta.setLayoutManager(layoutManager);
            // The adapter's own refresh (method name as declared) runs after the new layout
            // manager is in place.
            multiImageAdapter.udpateViews();
        }
    }

    @Override
    public void refreshLayout() {
        if (rvMultiImage != null) {
            // The adapter receives statementResponses at construction, and updateLayout then sets
            // the same list on it again.
            multiImageAdapter = MediktorApp.getInstance().getNewInstance(MultiImageAdapter.class, getContext(), this, statementResponses, statement);

            recyclerViewMultiRespuesta.setAdapter(multiImageAdapter);
            newAdapterWasSet();

            // The layout manager is set only in updateLayout, so without this call the recycler
            // would have an adapter but no layout manager to lay out its items.
            updateLayout();
        }
    }

    @Override
    protected void hideControlsForMax1Selected() {
        // Uses GONE rather than disabling, so the button also disappears from the layout.
        btContinue.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldHideKeyboard() {
        return true;
    }
}
