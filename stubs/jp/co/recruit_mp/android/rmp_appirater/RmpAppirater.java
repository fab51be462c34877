/*
 * Stand-in for the RmpAppirater library (jp.co.recruit_mp:android-rmp-appirater), which no registry serves:
 * a small working replacement written from its one caller.
 */
package jp.co.recruit_mp.android.rmp_appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Counts app launches and asks the caller's condition, with the stored values, whether to offer the
 * rate dialog. Rating marks the app rated, cancelling marks it declined, "later" changes nothing.
 */
public class RmpAppirater {
    static final String PREFS = "rmp_appirater";

    public interface ShowRateDialogCondition {
        boolean isShowRateDialog(long launchCount, long useCount, long daysUsed, int versionCode, int previousVersionCode,
                                 Date ratedDate, Date lastReminderClickedDate, boolean declined);
    }

    public static class Options {
        final CharSequence title, message, rate, rateLater, cancel;

        public Options(CharSequence title, CharSequence message, CharSequence rate, CharSequence rateLater, CharSequence cancel) {
            this.title = title;
            this.message = message;
            this.rate = rate;
            this.rateLater = rateLater;
            this.cancel = cancel;
        }
    }

    public static void appLaunched(Context context, ShowRateDialogCondition condition, Options options) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long launchCount = prefs.getLong("launchCount", 0) + 1;
        long firstLaunch = prefs.getLong("firstLaunch", now);
        prefs.edit().putLong("launchCount", launchCount).putLong("firstLaunch", firstLaunch).apply();
        long rated = prefs.getLong("ratedDate", 0);
        // useCount always gets the launch count, versionCode and previousVersionCode a fixed 0,
        // and lastReminderClickedDate null, so conditions on those values never vary in this stub;
        // the library passes the values it tracks.
        if (!condition.isShowRateDialog(launchCount, launchCount, (now - firstLaunch) / 86400000L, 0, 0,
                rated == 0 ? null : new Date(rated), null, prefs.getBoolean("declined", false))) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(options.title)
                .setMessage(options.message)
                .setPositiveButton(options.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the rated date is stored; the library's rate button also opens the
                        // app's store page.
                        prefs.edit().putLong("ratedDate", System.currentTimeMillis()).apply();
                    }
                })
                .setNeutralButton(options.rateLater, null)
                .setNegativeButton(options.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("declined", true).apply();
                    }
                })
                .show();
    }
}
