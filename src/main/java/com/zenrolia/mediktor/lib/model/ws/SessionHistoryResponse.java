package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vl.SessionVL;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * A history/session sync: the request sent and the lists known (merged with the reply). Kept in a JSON file.
 */
public class SessionHistoryResponse extends GenericVO {
    private HistoryVL historyResult;
    private SessionVL sessionResult;
    private SessionHistoryRequest request;

    public HistoryVL getHistoryResult() { return historyResult; }
    public void setHistoryResult(HistoryVL historyResult) { this.historyResult = historyResult; }
    public SessionVL getSessionResult() { return sessionResult; }
    public void setSessionResult(SessionVL sessionResult) { this.sessionResult = sessionResult; }
    public SessionHistoryRequest getRequest() { return request; }
    public void setRequest(SessionHistoryRequest request) { this.request = request; }

    private static String fileName(Class<?> cls) {
        return cls.getSimpleName() + ".json";
    }

    public void saveToFile() {
        Utils.writeFile(fileName(getClass()), toJsonString());
    }

    /** The stored response of that class; null when there is none. */
    public static <T> T readFromFile(Class<T> cls) {
        return Utils.readJsonFile(fileName(cls), cls);
    }
}
