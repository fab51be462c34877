package com.zenrolia.mediktor.lib.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrolia.mediktor.lib.MediktorCoreApp;

/**
 * The SDK's one database (messages and sessions), opened on the SDK's app context.
 */
public class MediktorDatabase extends SQLiteOpenHelper {

    private static MediktorDatabase instance;
    private final Context context;

    private MediktorDatabase(Context context) {
        super(context, "mediktor.db", null, 1);
        this.context = context;
    }

    /** The database of the current app context (a new SDK set-up gets its own). */
    public static synchronized SQLiteDatabase get() {
        Context context = MediktorCoreApp.getInstance().getAppContext();
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new MediktorDatabase(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (messageId TEXT PRIMARY KEY, groupId TEXT, sourceId TEXT, orderDate INTEGER,"
                + " type TEXT, status TEXT, fileStatus TEXT, isRead INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE sessions (sessionId TEXT PRIMARY KEY, date INTEGER, concluded INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The first column of the first row as a number; 0 when none. */
    static long number(String sql, String... args) {
        try (Cursor c = get().rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        }
    }
}
