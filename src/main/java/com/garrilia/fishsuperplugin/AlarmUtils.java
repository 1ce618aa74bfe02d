package com.garrilia.fishsuperplugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the request codes of pending alarms in the app's SharedPreferences, since alarms
 * outlive the process, so that they can all be cancelled later.
 */
public class AlarmUtils {
    private static final String altag = "_alarmIds";

    public static void saveAlarmId(Context context, int id) {
        Set<String> ids = getAlarmIds(context);
        // A set keeps each id once, so saving the same id twice stores it once.
        ids.add(String.valueOf(id));
        saveAlarmIds(context, ids);
    }

    public static void removeAlarmId(Context context, int id) {
        Set<String> ids = getAlarmIds(context);
        // Removing an id that was never saved leaves the stored set unchanged.
        ids.remove(String.valueOf(id));
        saveAlarmIds(context, ids);
    }

    /**
     * Cancels the pending alarm of each saved id: the broadcast of that request code and an intent
     * that matches the given one. The ids are forgotten afterwards.
     */
    public static void cancelAllAlarms(Context context, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : getAlarmIds(context)) {
            // The ids are kept as strings because preferences hold only string sets. Cancelling
            // needs the same request code and an intent that matches the one the alarm was set
            // with.
            am.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, 0));
        }
        // All ids are dropped, including those whose alarm no longer exists.
        saveAlarmIds(context, new HashSet<String>());
    }

    private static Set<String> getAlarmIds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(altag, Context.MODE_PRIVATE);
        // getStringSet's result must not be modified, so callers get a copy to add to or remove
        // from. With nothing saved yet, they get an empty set.
        return new HashSet<>(settings.getStringSet(altag, new HashSet<String>()));
    }

    private static void saveAlarmIds(Context context, Set<String> ids) {
        context.getSharedPreferences(altag, Context.MODE_PRIVATE).edit().putStringSet(altag, ids).apply();
    }
}
