/*
 * Shows the statements of one category as a checkbox list and keeps the user's yes answers in a
 * StatementResponseVL. The category comes from disk in updateData, or from CategoryVL and
 * StatementVL bus messages handled in processMessage. Every source ends in refreshSessionData,
 * which fills the adapter from the category and the current responses, or opens the search
 * fragment when the category has 15 or more statements. Checkbox changes come back through
 * callbackCall, which edits responses and redraws. Responses survive recreation as JSON in the
 * saved state, and may also arrive as JSON in the arguments together with categoryId.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.GroupedStatementsBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.AnswerSource;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vl.StatementVL;
import com.zenrolia.mediktor.lib.model.vo.CategoryVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.CheckboxListItemAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.ArrayList;
import java.util.List;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

public class OptionalDataFragment extends GenericFragment
        implements CheckboxListItemAdapter.MyCallback {

    protected String categoryId;
    protected CategoryVO category;
    protected StatementResponseVL responses;
    protected ExternUserVO externUser;
    /**
     * Id of the category's first statement, set by refreshSessionData. callbackCall treats it as
     * an option that excludes all the others.
     */
    protected String idAny = "";
    private View layoutMain;
    private RecyclerView lvCheckBoxes;
    private CheckboxListItemAdapter checkboxListItemAdapter;
    protected ProgressBar pbLoading;
    private LinearLayoutManager linearLayoutManager;

    public StatementResponseVL getResponses() {
        return responses;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // always listen to CategoryVL
        CategoryVL.addSubscriberForClass(CategoryVL.class, this);

        // Also subscribes to StatementVL, so statements fetched later for this category reach
        // processMessage.
        StatementVL.addSubscriberForClass(StatementVL.class, this);

        MediktorApp.getInstance().TrackPage("/BasicData");
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void updateData() {
        super.updateData();
        // Reads the category from the grouped statements stored on disk; refreshSessionData treats
        // a null category as still loading.
        category = MediktorApp.getBO(GroupedStatementsBO.class).getGroupedStatementsFromDisk()
                .getCategoryById(categoryId);
        refreshSessionData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutMain = inflater.inflate(R.layout.layout_basicdata, container, false);

        // Restore previous state (including fields)
        if (savedInstanceState != null) {
            // Saved state wins over the arguments: responses from the arguments are used only when
            // none were restored, and an empty list is the last fallback, so responses is never
            // null after this method.
            String responsesJson = savedInstanceState.getString("responses");
            if (responsesJson != null) {
                responses = Utils.fromJson(responsesJson, StatementResponseVL.class);
            }
        }

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // categoryId is taken from the arguments only if it is not already set.
            if (categoryId == null)
                categoryId = arguments.getString("categoryId");
            if (responses == null) {
                String responsesJson = arguments.getString("responses");
                if (responsesJson != null) {
                    responses = Utils.fromJson(responsesJson, StatementResponseVL.class);
                }
            }
        }
        if (responses == null) {
            responses = new StatementResponseVL();
        }

        initLayouts();

        externUser = MediktorApp.getInstance().getExternUser();
        return layoutMain;
    }


    private void initLayouts() {

        // Does nothing until onCreateView has inflated the layout.
        if (layoutMain != null) {
            lvCheckBoxes = layoutMain.findViewById(R.id.lvOptionalData);
            checkboxListItemAdapter = MediktorApp.getInstance().getNewInstance(CheckboxListItemAdapter.class);

            linearLayoutManager = new LinearLayoutManager(getContext());
            lvCheckBoxes.setLayoutManager(linearLayoutManager);
            lvCheckBoxes.setAdapter(checkboxListItemAdapter);
            // The adapter reports checkbox changes to callbackCall through this field.
            checkboxListItemAdapter.callback = this;

            pbLoading = layoutMain.findViewById(R.id.loading);
        }


    }

    /**
     * Callback function. Implementation of the observable pattern for RFMessage instances.
     *
     * @param params  params set to define how the message has to be handled
     * @param message instance of the changed RFMessage class that triggers the update
     */
    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        // Messages that carry an error are ignored.
        if (message.hasError()) {
            return;
        }


        // LISTEN TO GROUPED STATEMENTS
        if (message instanceof CategoryVL && WebServiceType.WEBSERVICE_OBLIGATORY_STATEMENTS.toString().equals(params.getNotificationType())) {
            // Each list type is handled only together with its paired notification type, as shown
            // in these conditions.
            category = ((CategoryVL) message).getCategoryById(categoryId);

            refreshSessionData();
        } else if (message instanceof StatementVL && WebServiceType.WEBSERVICE_CATEGORY_LIST.toString().equals(params.getNotificationType())) {
            StatementVL statementVL = (StatementVL) message;
            // Only statements for this fragment's category are merged. category must already be
            // set, since setStatements is called on it.
            if (statementVL.getCategoryId().equals(categoryId)) {
                category.setStatements(statementVL);

                refreshSessionData();
            }
        }
    }


    public void refreshSessionData() {
        List<String> values = new ArrayList<String>();
        List<String> descriptions = new ArrayList<String>();
        List<Boolean> checked = new ArrayList<Boolean>();

        // Without an adapter, this call only builds the layouts and fills nothing; a later call
        // does the filling.
        if (checkboxListItemAdapter == null) {
            initLayouts();
        } else {
            // The adapter is emptied first, so a refresh never appends to an earlier list.
            checkboxListItemAdapter.cleanAdapter();

            if (MediktorApp.getInstance().getCurrentActivity() != null && category != null) {
                MediktorApp.getInstance().getCurrentActivity().setTitle(category.getName());
            }

            // No category or no statements yet means they are still loading, so the spinner shows.
            // From 1 to 14 the list is shown here; 15 or more open the search fragment instead.
            if (category != null && category.getStatementsCount() > 0) {
                if (category.getStatementsCount() < 15) {
                    pbLoading.setVisibility(View.GONE);
                    StatementVL statements = category.getStatements();
                    // values, descriptions and checked stay parallel: index i of each belongs to
                    // the same statement. For example, statements A, B, C with a YES response for
                    // B give checked false, true, false and idAny A.
                    for (int i = 0; i < statements.size(); i++) {
                        if (i == 0) {
                            idAny = category.getStatements().get(0).getId();
                        }
                        StatementVO item = statements.get(i);
                        values.add(item.getStatementId());
                        descriptions.add(item.getDescription());
                        StatementResponseVO stateRes = responses.getStatementResponse(item.getStatementId());
                        // Only a stored response equivalent to YES checks the box; a missing or
                        // different response leaves it unchecked.
                        if (stateRes != null && StatementResponseEnum.YES.equivalent(stateRes.getResponse()))
                            checked.add(new Boolean(true));
                        else
                            checked.add(new Boolean(false));
                    }

                    checkboxListItemAdapter.setItems(
                            values.toArray(new String[values.size()]),
                            descriptions.toArray(new String[descriptions.size()]),
                            checked.toArray(new Boolean[checked.size()]));
                    lvCheckBoxes.setVisibility(View.VISIBLE);
                } else {
                    // In this case no list is filled or shown here.
                    this.navigateToOptionalDataSearchFragment();
                }

            } else {
                pbLoading.setVisibility(View.VISIBLE);
                lvCheckBoxes.setVisibility(View.GONE);
            }
        }
    }

    protected void navigateToOptionalDataSearchFragment() {
        Class classcall = MediktorApp.getInstance().getExtendedClass(OptionalDataSearchFragment.class);
        // The class to open is resolved through getExtendedClass rather than used directly.
        navigateTo(classcall, false);
    }

    /**
     * Stores the necessary data in the bundle to restore the state of the activity.
     *
     * @param outState Bundle in which to place the fragment's state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.responses != null) {
            // Read back under the same key in onCreateView.
            outState.putString("responses", this.responses.toJsonString());
        }
    }


    @Override
    public String getTitle() {
        return Utils.getText("texto_opcional");
    }

    public String getIdAny() {
        return idAny;
    }

    @Override
    public void callbackCall(String id, Boolean checked) {
        // Checking the first statement clears every response of the category, while checking any
        // other statement removes only the first statement's response. Example: with B checked,
        // checking A removes B and sets A to YES; checking C afterwards removes A and sets C.
        if (checked) {
            if (idAny.equals(id)) {
                responses.removeAllFromCategory(category);
            } else {
                responses.removeStatement(idAny);
            }
            StatementVO currentStatement = category.getStatements().getById(id);
            if (currentStatement != null) {
                StatementResponseVO statementResponseVO = new StatementResponseVO(currentStatement, StatementResponseEnum.YES);
                // Each checked statement is saved as YES with the OBLIGATORY answer source.
                statementResponseVO.setAnswerSource(AnswerSource.OBLIGATORY.getValue());
                responses.setStatement(statementResponseVO);
            }
        } else {
            responses.removeStatement(id);
        }
        // Redraws so the checkboxes reflect responses after the exclusive-option changes.
        refreshSessionData();
    }
}
