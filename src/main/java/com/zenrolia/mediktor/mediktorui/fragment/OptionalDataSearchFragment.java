/*
 * Adds an AutoCompleteTextView above the inherited optional-data list and swaps the list's adapter
 * for the search list adapter. refreshSessionData splits the category's statements. The first
 * statement always becomes a row, with an empty response if it has none. Later statements with a
 * response become rows, and the rest fill both notPicked and the suggestions. Choosing a
 * suggestion clears the field and reports that statement as checked through callbackCall; taps on
 * list rows come back through clickedItem. Rows and suggestions are rebuilt from scratch on each
 * refresh, so they follow the responses as they stand at that moment.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.StatementVL;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.OptionalDataSearchListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Optional data of a category with many statements: a search field to pick statements, over a list
 * of the exclusive first option (checkbox) and the statements picked so far (cancel to drop them).
 */
public class OptionalDataSearchFragment extends OptionalDataFragment {

    private OptionalDataSearchListAdapter searchAdapter;
    private ArrayAdapter<String> suggestions;
    /**
     * Holds the statements with no response, in category order. The suggestion handler looks up
     * the chosen text here by description.
     */
    private final List<StatementVO> notPicked = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listLayout = super.onCreateView(inflater, container, savedInstanceState);
        searchAdapter = MediktorApp.getInstance().getNewInstance(OptionalDataSearchListAdapter.class, this);
        ((RecyclerView) listLayout.findViewById(R.id.lvOptionalData)).setAdapter(searchAdapter);

        final AutoCompleteTextView search = new AutoCompleteTextView(getContext());
        // A threshold of 1 shows suggestions from the first typed character.
        search.setThreshold(1);
        suggestions = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        search.setAdapter(suggestions);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String description = suggestions.getItem(position);
                search.setText("");
                // Matching is by description text, so when two statements share a description the
                // first unpicked one wins. If nothing matches, nothing is reported.
                for (StatementVO statement : notPicked) {
                    if (description.equals(statement.getDescription())) {
                        callbackCall(statement.getStatementId(), true);
                        return;
                    }
                }
            }
        });

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The search field takes only its own height, and the list fills the rest.
        root.addView(search, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(listLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened in place of OptionalDataFragment, so it loads the category itself.
        updateData();
    }

    @Override
    public void refreshSessionData() {
        // Returns early if onCreateView has not yet set up the adapter, if there is no category,
        // or if the category has no statements, because the first statement is needed for idAny.
        if (searchAdapter == null || category == null || category.getStatementsCount() == 0) {
            return;
        }
        pbLoading.setVisibility(View.GONE);
        StatementVL statements = category.getStatements();
        // idAny takes the id of the category's first statement.
        idAny = statements.get(0).getId();
        List<Object> rows = new ArrayList<>();
        notPicked.clear();
        suggestions.clear();
        for (int i = 0; i < statements.size(); i++) {
            StatementVO statement = statements.get(i);
            StatementResponseVO response = responses.getStatementResponse(statement.getStatementId());
            if (i == 0) {
                // The first statement always gets a row, so its checkbox shows even when
                // unanswered. The cast selects the constructor overload that takes the enum.
                rows.add(response != null ? response : new StatementResponseVO(statement, (StatementResponseEnum) null));
            } else if (response != null) {
                rows.add(response);
            } else {
                notPicked.add(statement);
                suggestions.add(statement.getDescription());
            }
        }
        searchAdapter.setItems(rows);
        searchAdapter.notifyDataSetChanged();
    }

    /** A checkbox tap reports its state, a cancel tap false. */
    public void clickedItem(Object item, boolean checked) {
        // Only StatementResponseVO rows are reported; any other item is ignored.
        if (item instanceof StatementResponseVO) {
            callbackCall(((StatementResponseVO) item).getStatement().getStatementId(), checked);
        }
    }
}
