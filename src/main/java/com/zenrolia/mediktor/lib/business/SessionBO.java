/*
 * Coordinates session and history work: most public methods pass a request object to the web
 * service DAO singleton, while local reads and writes go through a SessionDAO. The four guarded
 * sync methods share one in-flight state made of syncRunning, syncQueued and currentSync. Each
 * sync method builds a SessionHistoryResponse seeded with locally stored data and a
 * SessionHistoryRequest, sends it, and returns that same object to the caller. Replies arrive
 * later through processMessage, which clears the guard, updates the load-more flag and the unread
 * count, and starts a session-list sync if another sync was requested meanwhile.
 */
package com.zenrolia.mediktor.lib.business;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.SessionDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.model.data.SessionDO;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vl.SessionVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.ws.HideSessionsResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionConclusionResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionHistoryRequest;
import com.zenrolia.mediktor.lib.model.ws.SessionHistoryResponse;
import com.zenrolia.mediktor.lib.model.ws.SessionNotificationResponse;
import com.zenrolia.mediktor.lib.model.ws.TextCorrectionResponse;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

public class SessionBO extends GenericBO {

	/**
	 * Local store used to create new session data, save sessions, look one up by id, list
	 * concluded sessions and remove them all.
	 */
	private SessionDAO dao = new SessionDAO();

	/**
	 * Keeps the last request built by doSyncHistory.
	 */
	HistoryVL request;
    /**
     * True from the moment a guarded sync sends its request until a SessionHistoryResponse is
     * processed or stopSyncs runs; volatile so reads outside the lock see the latest value.
     */
    protected volatile boolean syncRunning = false;
    /**
     * Set when a sync is asked for while another is pending, so processMessage runs
     * doSyncSessionList once the pending one answers.
     */
    protected volatile boolean syncQueued = false;
    /**
     * Pending response object, returned to callers that hit the guard so they share one result
     * instead of sending a second request.
     */
    protected volatile SessionHistoryResponse currentSync = null;

	/**
	 * Registers for four message classes so processMessage receives them; only
	 * SessionHistoryResponse and HistoryVL get handling here, and the other two reach only the
	 * superclass.
	 */
	public SessionBO() {
		super();
        SessionHistoryResponse.addSubscriberForClass(SessionHistoryResponse.class, this);
        SessionConclusionResponse.addSubscriberForClass(SessionConclusionResponse.class, this);
        HistoryVL.addSubscriberForClass(HistoryVL.class, this);
        SessionNotificationResponse.addSubscriberForClass(SessionNotificationResponse.class, this);
	}

	/**
	 * Invia un paziente descritto da una sessionVO per richiedere l'inizio di
	 * una seduta
	 */
	public void doNewSession(SessionVO patient) {
		WebServiceDAO.getInstance().doRequestNewSession(patient);
	}

	/**
	 * Invia una sessione descritta da una sessionVO per richiedere la prossima
	 * risposta
	 */
	public void doAnswerStatement(SessionVO session) {
		WebServiceDAO.getInstance().doRequestAnswerStatement(session);
	}

	/**
	 * Invia una sessione descritta da una sessionVO per richiedere la revoca
	 * all'ultima domanda
	 */
	public void doRevertStatement(SessionVO session) {
		WebServiceDAO.getInstance().doRequestRevertStatement(session);
	}

	/**
	 * Invia la sessione a session info per richiedere il dettaglio della
	 * consultazione
	 */
	public void doSessionInfo(SessionVO session) {
		WebServiceDAO.getInstance().doRequestSessionInfo(session);
	}

	/**
	 * Same as doSessionInfo, but asks the service for the HTML form of the session detail.
	 */
	public void doSessionInfoHtml(SessionVO sessionVO) {
		WebServiceDAO.getInstance().doRequestSessionInfoHtml(sessionVO);
	}

	/**
	 * Mostra in pantalla l'errore della sessione selezionata
	 * 
	 * @param session
	 */
	public void showSessionErrorMessage(final SessionVO session) {

		// Built on the current activity, so it needs an activity in the foreground, and the
		// session must carry non-null conclusions to supply the message text.
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MediktorCoreApp.getInstance().getCurrentActivity()).create();
		alertDialog.setMessage(session.getSessionConclusions()
				.getResultDescription());
		alertDialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				Utils.getText("aceptar"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	public void doGetHistory(HistoryVL request, boolean setLoading) {
		WebServiceDAO.getInstance().doRequestHistory(request, setLoading);
		// Sets the load-more flag before any answer arrives; processMessage later recomputes it
		// from the size of the returned page.
		MediktorCoreApp.getInstance().getServerInfo().setLoadmorehistory(true);
	}

	public void doGetConclusionDetail(ConclusionVO conclusion) {
		WebServiceDAO.getInstance().doRequestConclusionDetail(conclusion);
	}

	public synchronized SessionHistoryResponse doSyncNewHistoryList() {
		
        // While a sync is pending, mark a follow-up as queued and return the pending response.
        if(syncRunning) {
            syncQueued = true;
            return currentSync;
        }
        
        currentSync = new SessionHistoryResponse();
		HistoryVL result = getHistoryOffline();
		currentSync.setHistoryResult(result);
        syncRunning = true;
        syncQueued = false;
		SessionHistoryRequest request = new SessionHistoryRequest();
		request.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
		// The since date is derived from the merged local history; the count is left null here,
		// unlike the older-page sync, which asks for 10.
		request.setSinceDate(request.calculateSinceDate(currentSync.getHistoryResult()));
		request.setCount(null);
		currentSync.setRequest(request);

		doGetHistorylist(currentSync);

		return currentSync;
	}

	public synchronized SessionHistoryResponse doSyncOldHistoryList() {
		
        if(syncRunning) {
            syncQueued = true;
            return currentSync;
        }
        currentSync = new SessionHistoryResponse();

		HistoryVL result = getHistoryOffline();
		currentSync.setHistoryResult(result);
        syncRunning = true;
        syncQueued = false;

		SessionHistoryRequest request = new SessionHistoryRequest();
		request.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
		request.setCount(10);
		// The max date comes from calculateLastDate over local history, so this fetches one page
		// of up to 10 entries before what is already stored.
		request.setMaxDate(request.calculateLastDate(currentSync.getHistoryResult()));
		currentSync.setRequest(request);

		doGetHistorylist(currentSync);
		return currentSync;
	}

	public void doFullSyncHistory() {
		// Primero cargo los mas nuevos
		doSyncNewHistoryList();
		if (getHistoryOffline().size() <= 0) {
			doSyncOldHistoryList();
		}
	}

	public void doSyncHistory() {
		request = new HistoryVL();
		request.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
		request.setCount(10);
		request.setOffset(0);
		// Goes through the paged HistoryVL request at offset 0, not through the guarded sync path,
		// so the guard fields are not touched.
		MediktorCoreApp.getBO(SessionBO.class).doGetHistory(request, false);
	}

	public synchronized SessionHistoryResponse doSyncSessionList() {
		if(syncRunning) {
            syncQueued = true;
            return currentSync;
        }
		currentSync = new SessionHistoryResponse();
		SessionVL result = getSessions();
		currentSync.setSessionResult(result);
		// A request is sent and the guard set only when no concluded sessions are stored;
		// otherwise the local list is returned and syncRunning and syncQueued are left as they
		// were.
		if (!(getSessions().size() > 0)) {
            syncRunning = true;
            syncQueued = false;

			SessionHistoryRequest request = new SessionHistoryRequest();
			request.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
			request.setSinceDate(request.calculateSinceDate(currentSync.getSessionResult()));
			currentSync.setRequest(request);

			doGetSessionlist(currentSync);
		}
		return currentSync;
	}

	public synchronized SessionHistoryResponse doSyncOfflineHistory() {
        if(syncRunning) {
            syncQueued = true;
            return currentSync;
        }
        currentSync = new SessionHistoryResponse();
        HistoryVL result = getHistoryOffline();
		currentSync.setHistoryResult(result);
        syncRunning = true;
        syncQueued = false;

		SessionHistoryRequest request = new SessionHistoryRequest();
		request.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
		request.setSinceDate(request.calculateSinceDate(currentSync.getHistoryResult()));
		// Same as doSyncNewHistoryList, except that no count is set on the request at all.
		currentSync.setRequest(request);

		doGetHistorylist(currentSync);
		return currentSync;
	}

	/**
	 * Merges stored concluded sessions with closed groups from ExternUserGroupBO into a new
	 * HistoryVL, then orders it newest first.
	 */
	private HistoryVL getHistoryOffline () {
		HistoryVL offline = MediktorCoreApp.getInstance().getNewInstance(HistoryVL.class);
		offline.addAll(getSessions());
		offline.addAll(MediktorCoreApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.CLOSED));
		offline = getOrderHistory(offline);
		return offline;
	}

	private HistoryVL getOrderHistory(HistoryVL items) {
		// Sorts in place and returns the same list; a session dated on day 5 compares before a
		// group last active on day 3 because lDate.after(rDate) yields -1.
		Collections.sort(items, new Comparator<GenericVO>() {
			@Override
			public int compare(GenericVO lhs, GenericVO rhs) {
				// Defaults to the current time, so an item that is neither a group nor a session
				// sorts as if dated at the moment of comparison; only a getter returning null
				// yields a null date.
				Date rDate = new Date();
				Date lDate = new Date();

				if (lhs instanceof ExternUserGroupVO) {
					lDate = ((ExternUserGroupVO) lhs).getLastActivityDate();
				}
				else if (lhs instanceof SessionVO) {
					lDate = ((SessionVO) lhs).getDate();
				}

				if (rhs instanceof ExternUserGroupVO) {
					rDate = ((ExternUserGroupVO) rhs).getLastActivityDate();
				}
				else if (rhs instanceof SessionVO) {
					rDate = ((SessionVO) rhs).getDate();
				}

				if (lDate != null && rDate != null) {
					if (lDate.after(rDate))
						return -1;
					if (lDate.before(rDate))
						return 1;
					return 0;
				}
				// Items without a date go last
				return lDate == rDate ? 0 : (lDate == null ? 1 : -1);
			}
		});
		return items;
	}
	
	public synchronized SessionVL getSessions() {
		SessionVL result = getSessionsOffline();
		// Never returns null: a missing or empty stored list becomes a new empty SessionVL.
		if (result == null || result.size() <= 0)
			result = new SessionVL();

		return result;
	}

	public synchronized SessionHistoryResponse getSessionHistoryResponse() {
		SessionHistoryResponse sessionHistoryResponse = SessionHistoryResponse
				.readFromFile(SessionHistoryResponse.class);
		// A missing cache file gets a fresh response that is saved at once, and a response without
		// a session list is given an empty one and saved again, so callers always receive both
		// non-null.
		if (sessionHistoryResponse == null) {
			sessionHistoryResponse = new SessionHistoryResponse();
			sessionHistoryResponse.saveToFile();
		}
		if (sessionHistoryResponse.getSessionResult() == null) {
			sessionHistoryResponse.setSessionResult(new SessionVL());
			sessionHistoryResponse.saveToFile();
		}

		return sessionHistoryResponse;
	}

	public void doGetSessionlist(SessionHistoryResponse request) {
		WebServiceDAO.getInstance().doRequestSessionsSync(request);
	}

	private void doGetHistorylist(SessionHistoryResponse request) {
		WebServiceDAO.getInstance().doRequestHistorySync(request);
		// Sets the load-more flag to true for every history sync as well.
		MediktorCoreApp.getInstance().getServerInfo().setLoadmorehistory(true);
	}

	public void doSendValidationConclusion(SessionConclusionResponse request) {
		WebServiceDAO.getInstance().doSendValuation(request);
	}

	public SessionDO getNewSessionData() {
		return dao.getNewSessionData();
	}

	@Override
	public void processMessage (RFMessageNotifyParams notifyParams, RFMessage message){
		super.processMessage(notifyParams, message);
		// Guard fields change under the same object lock that the sync methods hold.
		synchronized(this) {
            if (message instanceof  SessionHistoryResponse) {
                // Any SessionHistoryResponse clears the guard, whichever sync sent the request.
                syncRunning = false;
                SessionHistoryResponse response = (SessionHistoryResponse)message;
                // A history page of 7 entries turns load-more off; 10 or more entries, or a null
                // history result, turn it on.
                if (response.getHistoryResult()!=null && response.getHistoryResult().size() < 10)
                    MediktorCoreApp.getInstance().getServerInfo().setLoadmorehistory(false);
                else MediktorCoreApp.getInstance().getServerInfo().setLoadmorehistory(true);
                if(response.getSessionResult()!= null)
                    numUnreadEval = filtercount(response.getSessionResult());
                if(syncQueued) {
                    // Every queued request is answered with a session-list sync, whatever kind of
                    // sync was queued; that call sends a request again only when no sessions are
                    // stored.
                    doSyncSessionList();
                }
            }

			else if (message instanceof  HistoryVL) {
				HistoryVL response = (HistoryVL)message;
				// Applies the same 10-entry page rule to replies of the paged doGetHistory
				// request.
				if (response.size() < 10)
					MediktorCoreApp.getInstance().getServerInfo().setLoadmorehistory(false);
				else MediktorCoreApp.getInstance().getServerInfo().setLoadmorehistory(true);
			}

        }
	}

	public void saveSession(SessionVO session) {
		dao.saveSession(session);
	}
	
	public void stopSyncs () {
        // Clears the guard without taking the lock; a reply that arrives later is still handled by
        // processMessage.
        syncRunning = false;
        syncQueued = false;
	}

	public void doSendHide(HideSessionsResponse response) {
		WebServiceDAO.getInstance().doSendHide(response);
	}

	public void doSendCorrect(TextCorrectionResponse response) {
		WebServiceDAO.getInstance().doSendCorrect(response);
	}

	/**
	 * Set from the latest SessionHistoryResponse that carries a session list, and set to zero by
	 * resetUnreadValuations.
	 */
	private int numUnreadEval;
	public int countUnreadValuations () {
		return numUnreadEval;
	}

	public void resetUnreadValuations() {
		numUnreadEval = 0;
	}

	private int filtercount(SessionVL items ) {
		int size = 0;
		for (GenericVO item : items) {
			if (item instanceof SessionVO) {
				SessionVO session = (SessionVO) item;
				// Counts a session only if it is active, has a validation value below 2 and has a
				// non-custom final conclusion; for example, one active session with validation 1
				// and a non-custom conclusion adds 1, but validation 2 adds nothing.
				if (session.isActive() && session.getValidation() < 2 && session.getSessionFinalConclusion() != null && !session.getSessionFinalConclusion().getCustom())
					size++;
			}
		}
		return size;
	}

	public SessionVO getSessionById(String sessionId) {
		return dao.getSessionById(sessionId);
	}

	public SessionVL getSessionsOffline() {
		return dao.getAllConcludedSessions();
	}

	public void removeAllSessions() {
		dao.removeAllSessions();
	}

	public void doSendSessionNotification(SessionNotificationResponse response) {
		WebServiceDAO.getInstance().doSendSessionNotification(response);
	}

	public boolean doGetSessionInfoPdf(SessionVO session) {
		WebServiceDAO.getInstance().doDownloadSessionPdf(session);
		// Returns true as soon as the download is requested, whatever the outcome of the download.
		return true;
	}
}
