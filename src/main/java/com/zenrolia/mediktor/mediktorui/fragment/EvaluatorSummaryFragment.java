/*
 * Shows the conclusion of one evaluation session as tabbed pages, with a menu entry that opens the
 * session brief and a path for sending feedback. The session comes from the arguments, either as
 * JSON or as a bare ID, and saved instance state overrides both. When only the ID is known,
 * onResume asks SessionBO for the session and processMessage installs the reply whose ID matches.
 * Installing a session rebuilds the pager adapter through initView and then hands it the session
 * in checkData, which also links the tabs to the pager. The session and its ID are written back on
 * save, so they survive recreation.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.FeedbackActivity;
import com.zenrolia.mediktor.mediktorui.activity.SessionBriefActivity;
import com.zenrolia.mediktor.mediktorui.adapter.SessionConclusionPagerAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.Date;

import jp.co.recruit_mp.android.rmp_appirater.RmpAppirater;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageBus;
import rfmessagingbus.controller.RFMessageNotifyParams;

public class EvaluatorSummaryFragment extends GenericFragment {

    protected ViewPager vpPrediagnosticData;
    protected TabLayout tlPrediagnosticTabs;

    protected SessionConclusionPagerAdapter scpaAdapter;
    protected SessionVO currentSession;
    /**
     * Identifies the session to show; it is taken from currentSession's own ID wherever a session
     * is restored, and is used alone when no session object is held.
     */
    protected String sessionId;

    /**
     * Tells the pager adapter whether to show feedback; it is set from the arguments and stays
     * false when there are none.
     */
    protected boolean showFeedback;

    public SessionVO getCurrentSession() {
        return currentSession;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The session is saved as JSON so that onCreateView can rebuild it; each key is written
        // only when its value is set.
        if (currentSession != null) {
            String lsValue = Utils.toJson(currentSession);
            outState.putString("currentSession", lsValue);
        }

        if (sessionId != null) {
            outState.putString("sessionId", sessionId);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_conclusion, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only the session brief item is handled here; every other item goes to the superclass.
        if (i == R.id.menu_conclusion_sessionbrief) {
            openMenuConclusion();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void openMenuConclusion() {
        Context appContext = MediktorApp.getInstance().getAppContext();
        if (appContext != null) {
            Intent i = new Intent(appContext, MediktorApp.getInstance().getExtendedClass(SessionBriefActivity.class)); // La clase con la que se quiera abrir
            String lsSessionId = sessionId;
            SessionVO loSession = currentSession;
            // A loaded session's own ID takes precedence over the stored sessionId.
            if (loSession != null) {
                lsSessionId = loSession.getSessionId();
            }
            i.putExtra("sessionId", lsSessionId);
            appContext.startActivity(i);
        }
    }

    protected void initView() {

        // Selected and unselected tab text are given the same color.
        tlPrediagnosticTabs.setTabTextColors(ContextCompat.getColor(getContext(), R.color.Blanco), ContextCompat.getColor(getContext(), R.color.Blanco));
        tlPrediagnosticTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Each call builds a new pager adapter, so any session set on the previous one must be
        // supplied again through checkData.
        scpaAdapter = MediktorApp.getInstance().getNewInstance(SessionConclusionPagerAdapter.class, new Object[]{getFragmentManager()});
        vpPrediagnosticData.setAdapter(scpaAdapter);
        scpaAdapter.setFeedback(showFeedback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.layout_prediagnostico, container, false);
        vpPrediagnosticData = res.findViewById(R.id.vpPrediagnosticData);
        tlPrediagnosticTabs = res.findViewById(R.id.tlPrediagnosticTabs);

        // Rate my app
        RmpAppirater.appLaunched(getActivity(), new RmpAppirater.ShowRateDialogCondition() {
            @Override
            public boolean isShowRateDialog(long launchCount, long useCount, long daysUsed,
                                            int versionCode, int previousVersionCode, Date ratedDate,
                                            Date lastReminderClickedDate, boolean declined) {

                boolean shouldShow = false;
                // The rate dialog is allowed only if the user has neither rated nor declined and
                // the app has been launched at least four times; the other counters are ignored.
                if (ratedDate == null && !declined) {
                    if (launchCount >= 4) {
                        shouldShow = true;
                    }
                }

                return shouldShow;
            }
        }, new RmpAppirater.Options(
                // (optional) title
                Utils.getText("mdk_rater_rate_title"),
                // (optional) message
                Utils.getText("mdk_rater_rate_message"),
                // (optional) text of rate button
                Utils.getText("mdk_rater_rate"),
                // (optional) text of rate later button
                Utils.getText("mdk_rater_rate_later"),
                // (optional) text of decline button
                Utils.getText("mdk_rater_rate_cancel")
        ));

        // Para recoger la sesion
        Bundle params = getArguments();

        // Arguments supply the session only while none is held; a JSON session also sets sessionId
        // from its own ID.
        if (currentSession == null) {
            if (params != null) {
                String lsValue = params.getString("currentSession");
                if (lsValue != null) {
                    currentSession = Utils.fromJson(lsValue, SessionVO.class);
                    sessionId = currentSession.getSessionId();
                }
            }
        }
        //Si nos pasan el id
        if (sessionId == null && params != null) {
            // A bare ID argument is used only when no session was restored above.
            sessionId = params.getString("sessionId");
        }
        //Para saber si tenemos que mostrar el feedback en el adapter
        if(params != null){
            // get is used to test whether the key is present, because getBoolean returns false for
            // a missing key, while a missing key here means feedback is shown.
            if (params.get("feedback") != null) {
                //Se muestra el feedback segun el valor del campo
                showFeedback = params.getBoolean("feedback");
            } else {
                //Si no viene el campo, se muestra el feedback
                showFeedback = true;
            }
        }

        //Bundle savedInstanceState
        if (savedInstanceState != null) {
            // Saved state is applied last and overrides the arguments. sessionId is taken from it
            // even when that value is null, and is then replaced by the saved session's ID if a
            // session was saved.
            String lsValue = savedInstanceState.getString("currentSession");
            sessionId = savedInstanceState.getString("sessionId");
            if (lsValue != null) {
                currentSession = Utils.fromJson(lsValue, SessionVO.class);
                sessionId = currentSession.getSessionId();
            }
        }

        // initView needs the views found above and the final value of showFeedback.
        initView();

        return res;
    }

    @Override
    public void onResume() {
        MediktorApp.getInstance().TrackPage("/PreDiagnostico");
        SessionVO.addSubscriberForClass(SessionVO.class, this);
        super.onResume();
        // The session is fetched only when just its ID is known; the answer arrives as a SessionVO
        // message handled by processMessage, which is why the subscription is added first.
        if (currentSession == null && sessionId != null) {
            SessionVO loSession = new SessionVO();
            loSession.setSessionId(sessionId);

            SessionBO loSessionBO = MediktorApp.getBO(SessionBO.class);
            loSessionBO.doSessionInfo(loSession);
        }
    }

    @Override
    public void onPause() {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    @Override
    public void updateData() {
        super.updateData();
        checkData();
    }

    private void checkData() {
        // Covers a call made before initView has created an adapter.
        if (scpaAdapter == null) {
            scpaAdapter = MediktorApp.getInstance().getNewInstance(SessionConclusionPagerAdapter.class, new Object[]{getFragmentManager()});
        }

        scpaAdapter.setSession(currentSession);
        vpPrediagnosticData.setAdapter(scpaAdapter);
        scpaAdapter.notifyDataSetChanged();
        // Tab setup is posted to the tab layout's message queue, so it runs after this call
        // returns, once the adapter has been attached and notified.
        tlPrediagnosticTabs.post(new Runnable() {
            @Override
            public void run() {
                tlPrediagnosticTabs.setupWithViewPager(vpPrediagnosticData);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCurrentSession(SessionVO currentSession) {
        // initView runs before updateData because it replaces scpaAdapter, and checkData must give
        // the session to the adapter that initView just attached.
        this.currentSession = currentSession;
        initView();
        updateData();
    }

    @Override
    public String getTitle() {
        return Utils.getText("texto_titulo_pre_diagnostico");
    }

    protected void sendFeedback(String feedback) {
        // Any value other than exactly "yes" opens the feedback screen; equals is called on the
        // argument, so it must not be null.
        if (feedback.equals("yes")) {
            ExternUserValuationVO loExternUserValuationVO = new ExternUserValuationVO();
            loExternUserValuationVO.setExternUserGroupId(null);
            loExternUserValuationVO.setExternUserId(null);
            loExternUserValuationVO.setName(null);
            loExternUserValuationVO.setDescription(null);
            // A positive answer is sent as a fixed valuation of 5.0 titled sessionValuation, with
            // no user, group, name or description.
            loExternUserValuationVO.setTitle("sessionValuation");
            loExternUserValuationVO.setValuation(5.0);
            ExternUserBO loExternUserBO = MediktorApp.getBO(ExternUserBO.class);
            loExternUserBO.doValuation(loExternUserValuationVO);
            openDialogFeedback();
        } else {
            openFeedbackActivity();
        }
    }

    /**
     * Para abrir la activity del feedback
     */
    private void openFeedbackActivity() {
        Intent intent = new Intent(getContext(), MediktorApp.getInstance().getExtendedClass(FeedbackActivity.class));
        MediktorApp.getInstance().getCurrentActivity().startActivity(intent);
    }

    private void openDialogFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MediktorApp.getInstance().getCurrentActivity());
        builder.setTitle(Utils.getText("feedback_thanks"));
        // The OK button has no action of its own; pressing it just closes the dialog.
        builder.setPositiveButton(Utils.getText("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage rfMessage) {
        super.processMessage(notifyParams, rfMessage);

        if (rfMessage instanceof SessionVO) {
            SessionVO loSession = (SessionVO)rfMessage;
            // Only a session whose ID matches the one this fragment expects is installed; while
            // sessionId is null, no message matches.
            if (loSession.getSessionId().equals(sessionId)) {
                setCurrentSession(loSession);
            }
        }
    }
}
