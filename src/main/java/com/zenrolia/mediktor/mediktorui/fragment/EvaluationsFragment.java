/*
 * Lists the user's active evaluation sessions, newest first, grouped under age headers, and lets
 * the user select rows to hide. Each time the fragment resumes it subscribes to the message bus
 * and reads the stored session list. A stored list with no pending request is shown at once;
 * otherwise the list is filled when a SessionHistoryResponse or HistoryVL message arrives. Every
 * load runs filterEvals, orderEvals and sectionEvals in that order before handing the rows to the
 * adapter. Selected adapter positions live in deletelist, which drives the toolbar color and the
 * delete item through refreshMenu, and deleteList turns them into session IDs for a hide request.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vl.SessionVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsRequest;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionHistoryResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.EvaluationsListAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageBus;
import rfmessagingbus.controller.RFMessageNotifyParams;

public class EvaluationsFragment extends GenericFragment {

    /**
     * Holds the last response shown by loadEvaluations, or the stored list read by
     * refreshEvalsFromDisk; updateData checks its getRequest to decide whether to show it
     * directly.
     */
    private SessionHistoryResponse evaluations;

    /**
     * Null until onCreateView runs; updateData checks for that before touching it.
     */
    EvaluationsListAdapter adapter;
    protected View mainLayout;
    protected RecyclerView recyclerView;
    protected LinearLayout emptyLayout;
    private Menu innerMenu;
    /**
     * Set by refreshMenu to whether deletelist is non-empty; the setter can change it without
     * touching the list.
     */
    private boolean checkdelete = false;
    /**
     * Adapter positions of the selected rows, in selection order; pickDelete does not prevent the
     * same position being added twice.
     */
    private ArrayList<Integer> deletelist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.evaluations_list_activity, container, false);
        recyclerView = mainLayout.findViewById(R.id.rvGenericRecyclerView);
        emptyLayout = mainLayout.findViewById(R.id.llempty);
        // Both views start hidden, and loadEvaluations shows exactly one of them once data
        // arrives.
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The fragment itself is passed to the adapter factory as the only constructor argument.
        adapter = MediktorApp.getInstance().getNewInstance(EvaluationsListAdapter.class, new Object[]{this});
        recyclerView.setAdapter(adapter);
        return mainLayout;
    }

    @Override
    public String getTitle() {
        return Utils.getText("tmk99");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_evaluations, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is kept so that refreshMenu can also run later, from pickDelete, removeDelete
        // and the delete paths, outside the menu callbacks.
        innerMenu = menu;
        refreshMenu();
    }

    /**
     * Does nothing until onPrepareOptionsMenu has stored a menu that contains menu_delete. With
     * one or more positions selected, the toolbar takes the dark color and the delete item shows;
     * with none, the main color returns and the item hides.
     */
    public void refreshMenu(){
        Menu menu = innerMenu;
        if(menu == null){
            return;
        }
        MenuItem mi = menu.findItem(R.id.menu_delete);
        if(mi == null){
            return;
        }
        if(deletelist.size() > 0){
            getToolbar().setBackgroundColor(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.CCMainDark));
            mi.setVisible(true);
            checkdelete = true;


        }else {
            getToolbar().setBackgroundColor(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.CCMain));
            mi.setVisible(false);
            checkdelete = false;
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, whatever its ID, sends a hide request for the current selection
        // before the superclass handles it.
        deleteList();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Subscriptions last only from onResume to onPause, so messages sent while the fragment is
        // paused are not delivered here. HistoryVL is registered through SessionHistoryResponse's
        // method but keyed by its own class.
        SessionHistoryResponse.addSubscriberForClass(SessionHistoryResponse.class, this);
        HideSessionsResponse.addSubscriberForClass(HideSessionsResponse.class, this);
        SessionHistoryResponse.addSubscriberForClass(HistoryVL.class, this);
        super.onResume();
        // Runs after the subscriptions are in place, so a response to the list request can reach
        // processMessage.
        updateData();
    }

    @Override
    public void onPause() {
        // Drops every subscription this fragment holds on the bus, including the three added in
        // onResume.
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    @Override
    public void updateData() {
        // Stored sessions (no request sent) are shown at once; otherwise the list is filled by
        // loadEvaluations when the reply arrives.
        refreshEvalsFromDisk();
        // The adapter exists only after onCreateView, so a call made earlier skips showing the
        // stored sessions and clearing the selection.
        if(adapter != null){
            if(evaluations.getRequest() == null){
                loadEvaluations(evaluations);
            }
            refreshDelete();
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage rfMessage) {
        super.processMessage(notifyParams, rfMessage);
        // A full session list replaces the shown rows through the same pipeline used for stored
        // data.
        if (rfMessage instanceof SessionHistoryResponse) {
            SessionHistoryResponse loSessionHistoryResponse = (SessionHistoryResponse)rfMessage;
            loadEvaluations(loSessionHistoryResponse);
        }
        // A HistoryVL is read as a SessionVL and wrapped in a new response with no request, so
        // loadEvaluations processes it like a full list.
        if (rfMessage instanceof HistoryVL) {
            SessionVL loSessionVL = (SessionVL)rfMessage;
            SessionHistoryResponse loSessionHistoryResponse = new SessionHistoryResponse();
            loSessionHistoryResponse.setSessionResult(loSessionVL);
            loadEvaluations(loSessionHistoryResponse);
        }
    }

    /**
     * Re-attaches the existing adapter, and is skipped while the adapter or the recycler view has
     * not been created.
     */
    public void init(){
        if(adapter != null && recyclerView != null){
            recyclerView.setAdapter(adapter);
        }
    }

    private void refreshEvalsFromDisk(){
        SessionBO loSessionBO = MediktorApp.getBO(SessionBO.class);
        // Replaces evaluations with the stored list, even when a network response had been kept
        // there.
        evaluations = loSessionBO.doSyncSessionList();
    }

    /**
     * Reports whether the list is in selection mode, as last set by refreshMenu or by the setter.
     */
    public boolean checkdelete(){
        return checkdelete;
    }

    public void checkdelete(boolean checkdelete){
        this.checkdelete = checkdelete;
    }

    private SpecialtyVL orderSpecialties(SpecialtyVL evals){
        SpecialtyVL loVL = new SpecialtyVL();

        return loVL;
    }

    private void loadEvaluations(SessionHistoryResponse evaluations){
        // A history reply carries no session list: the list stays as it is.
        if(evaluations.getSessionResult() == null){
            return;
        }
        // Order matters: filtering first leaves only SessionVO items, which orderEvals casts
        // without checking, and sectioning needs newest-first order to place each header once
        // above its run of sessions.
        SessionVL loVL = filterEvals(evaluations.getSessionResult());
        loVL = orderEvals(loVL);
        loVL = sectionEvals(loVL);
        adapter.setItems(loVL);

        // The count is taken after sectioning, so headers count too; a header is only added
        // together with a session, so zero still means no sessions.
        if(adapter.getItemCount() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else{
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        // Stored only after the rows are shown, so a reply without a session list, which returns
        // early above, keeps the previous one.
        this.evaluations = evaluations;
    }

    /**
     * Returns the field itself, so callers see later additions, but removeDelete replaces the list
     * object, after which a reference held from here no longer changes.
     */
    public ArrayList<Integer> getDeletelist(){
        return deletelist;
    }

    /**
     * Appends the position without checking for an existing entry; the toolbar color set here is
     * set again by refreshMenu.
     */
    public void pickDelete(int position) {
        getToolbar().setBackgroundColor(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.CCMainDark));
        deletelist.add(position);
        refreshMenu();
    }

    public void removeDelete(int position){
        // Filtering a copy avoids changing the list being iterated. indexOf yields an index, so
        // remove(int) drops by index and every copy of position goes: with position = 2,
        // [2, 5, 2] becomes [5].
        ArrayList<Integer> temp = new ArrayList<>(deletelist);
        for(int i : deletelist){
            if(i == position){
                if(temp.indexOf(i) < temp.size() && temp.indexOf(i) >= 0){
                    temp.remove(temp.indexOf(i));
                }
            }
        }
        deletelist = temp;
        if(deletelist.size() == 0){
            getToolbar().setBackgroundColor(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.CCMain));
        }
        refreshMenu();
    }

    private void refreshDelete (){
        // Clears the selection on each data refresh, since the stored positions refer to rows of
        // the list shown before.
        deletelist.clear();
        adapter.notifyDataSetChanged();
        refreshMenu();


    }

    private void deleteList(){
        HideSessionsResponse msg = new HideSessionsResponse();
        HideSessionsRequest hsr = new HideSessionsRequest();
        // Session IDs are read from the adapter before removeItem runs, while the selected
        // positions still refer to the rows the user picked.
        hsr.setSessionIds(deleteListToID());
        msg.setRequest(hsr);
        MediktorApp.getBO(SessionBO.class).doSendHide(msg);
        // removeItem receives deletelist itself, which is why the list is cleared only afterwards.
        adapter.removeItem(deletelist);
        deletelist.clear();
        adapter.notifyDataSetChanged();
        refreshMenu();
    }

    private ArrayList<String> deleteListToID(){
        ArrayList<String> toRet = new ArrayList<>();
        for(int i : deletelist){
            // Each position is looked up in the adapter, so a position that was added twice yields
            // its session ID twice.
            toRet.add(adapter.getSessionID(i));
        }

        return toRet;
    }

    /**
     * Returns a new list holding only SessionVO items whose isActive is true; any other GenericVO
     * is skipped and the input list is left unchanged.
     */
    private SessionVL filterEvals(SessionVL loSessionVL){
        SessionVL loSessionVLRet = new SessionVL();

        for (GenericVO loObject : loSessionVL) {
            /* si es una sesion mostramos */
            if (loObject instanceof SessionVO) {
                SessionVO loSession = (SessionVO)loObject;
                if (loSession.isActive()) {
                    loSessionVLRet.add(loObject);
                }
            }
        }

        return loSessionVLRet;
    }

    private SessionVL orderEvals(SessionVL loSessionVL){

        // Sorts ascending by getDate and then reverses, giving newest first; sessions with equal
        // dates end up in the reverse of their sorted order. The list is sorted in place, and here
        // it is the new list built by filterEvals.
        Collections.sort(loSessionVL, new Comparator<GenericVO>(){
            public int compare(GenericVO o1, GenericVO o2){
                SessionVO g1 = (SessionVO) o1;
                SessionVO g2 = (SessionVO) o2;
                return g1.getDate().compareTo(g2.getDate());
            }
        });
        Collections.reverse(loSessionVL);
        return loSessionVL;
    }

    private SessionVL sectionEvals(SessionVL loSessionVL){
        SessionVL loSessionVLRet = new SessionVL();

        // Every cutoff is derived from this single instant, so consecutive bands share exact
        // boundaries with no gap between them.
        Date loToday = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(loToday);
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date minusOneWeek = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.MONTH, -1);
        Date minusOneMonth = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.MONTH, -3);
        Date minusThreeMonths = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.MONTH, -6);
        Date minusSixMonths = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.YEAR, -1);
        Date minusOneYear = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.YEAR, -2);
        Date minusTwoYears = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.YEAR, -3);
        Date minusThreeYears = cal.getTime();

        cal.setTime(loToday);
        cal.add(Calendar.YEAR, -5);
        Date minusFiveYears = cal.getTime();

        boolean showWeek = false;
        boolean showMonth = false;
        boolean showThreeM = false;
        boolean showSixM = false;
        boolean showYear = false;
        boolean showTwoYears = false;

        boolean showLater = false;


        // The input is newest first, so each band's sessions are contiguous and the header added
        // with a band's first session sits directly above all of them.
        for (GenericVO loObject : loSessionVL) {
            /* si es una sesion mostramos */
            if (loObject instanceof SessionVO) {

                SessionVO loSession = (SessionVO)loObject;

                if(minusOneWeek.before(loSession.getDate())){
                    // Sessions newer than one week get no header and lead the list.
                    loSessionVLRet.add(loSession);

                }else if(minusOneWeek.after(loSession.getDate()) && minusOneMonth.before(loSession.getDate())){
                    // Comparisons are strict on both sides, so a session dated exactly at a cutoff
                    // matches no branch and is left out. Example: a session ten days old is
                    // earlier than the one-week cutoff and later than the one-month cutoff, so it
                    // lands here under the header built from tmk22.
                    if(!showWeek) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk22"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showWeek = true;
                    }
                    loSessionVLRet.add(loSession);


                }else if(minusOneMonth.after(loSession.getDate()) && minusThreeMonths.before(loSession.getDate())){
                    if(!showMonth) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk23"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showMonth = true;
                    }
                    loSessionVLRet.add(loSession);


                }else if(minusThreeMonths.after(loSession.getDate()) && minusSixMonths.before(loSession.getDate())){
                    if(!showThreeM) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk24"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showThreeM = true;
                    }
                    loSessionVLRet.add(loSession);


                }else if(minusSixMonths.after(loSession.getDate()) && minusOneYear.before(loSession.getDate())){
                    if(!showSixM) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk25"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showSixM = true;
                    }
                    loSessionVLRet.add(loSession);


                }else if(minusOneYear.after(loSession.getDate()) && minusTwoYears.before(loSession.getDate())){
                    if(!showYear) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk26"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showYear = true;
                    }
                    loSessionVLRet.add(loSession);


                }else if(minusTwoYears.after(loSession.getDate()) && minusThreeYears.before(loSession.getDate())){
                    if(!showTwoYears) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk27"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showTwoYears = true;
                    }
                    loSessionVLRet.add(loSession);


                }else if(minusThreeYears.after(loSession.getDate()) && minusFiveYears.before(loSession.getDate())){
                    // This last band reaches back five years; older sessions fall through every
                    // branch and are not shown.
                    if(!showLater) {
                        //Add header
                        SessionVO h = new SessionVO();
                        String msg = Utils.getText("tmk81");
                        msg = Utils.replaceText(msg, "%TEMPORALIDAD_EVAL%", Utils.getText("tmk28"));
                        h.setHtmlMessage(msg);
                        loSessionVLRet.add(h);
                        showLater = true;
                    }
                    loSessionVLRet.add(loSession);

                }
            }
        }

        return loSessionVLRet;
    }
}
