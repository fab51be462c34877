/*
 * Stores sessions in the sessions table of MediktorDatabase. saveSession writes the session's JSON
 * together with a date and a concluded flag used for querying, and reads parse the JSON back into
 * SessionVO.
 */
package com.zenrolia.mediktor.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrolia.mediktor.lib.model.data.SessionDO;
import com.zenrolia.mediktor.lib.model.vl.SessionVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * Sessions stored as JSON rows, keyed by session id.
 */
public class SessionDAO {

    public SessionDO getNewSessionData() {
        return new SessionDO();
    }

    public void saveSession(SessionVO session) {
        ContentValues values = new ContentValues();
        values.put("sessionId", session.getSessionId());
        // A missing date is stored as 0, which sorts last in the newest-first list.
        values.put("date", session.getDate() == null ? 0 : session.getDate().getTime());
        // A session counts as concluded once it has conclusions; getAllConcludedSessions filters
        // on this flag, so the flag is set again on every save.
        values.put("concluded", session.getSessionConclusions() != null ? 1 : 0);
        values.put("json", session.toJsonString());
        // Replace on conflict overwrites the stored row when a session is saved again.
        MediktorDatabase.get().insertWithOnConflict("sessions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** null when not stored. */
    public SessionVO getSessionById(String sessionId) {
        SessionVL sessions = query("SELECT json FROM sessions WHERE sessionId = ?", sessionId);
        return sessions.isEmpty() ? null : (SessionVO) sessions.get(0);
    }

    /** Newest first. */
    public SessionVL getAllConcludedSessions() {
        return query("SELECT json FROM sessions WHERE concluded = ? ORDER BY date DESC", "1");
    }

    public void removeAllSessions() {
        MediktorDatabase.get().delete("sessions", null, null);
    }

    private SessionVL query(String sql, String... args) {
        SessionVL result = new SessionVL();
        // The cursor is closed even if parsing a row throws.
        try (Cursor c = MediktorDatabase.get().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                result.add(Utils.fromJson(c.getString(0), SessionVO.class));
            }
        }
        return result;
    }
}
