/*
 * Turns a broadcast from the alarm that Superfragment schedules, or from its direct call for a
 * zero delay, into a posted notification, or resets the stacked count. The INTENT_TYPE extra picks
 * the case. Type 2 clears the SharedPreferences counter. Type 1 raises the counter by one and
 * builds a notification through NotificationUtil, which reads the raised count back, then posts it
 * under the id carried in the extras. Any other or missing type does nothing.
 */
package com.garrilia.fishsuperplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garrilia.fishres.R;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Receiver ","Receive Alarm ");
        int icon = R.drawable.fish_push_icon;

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getInt(AppConst.INTENT_TYPE,0) == 2) {
            NotificationUtil.saveIdsInPreferences(context, 0);
        }
        else if (bundle != null && bundle.getInt(AppConst.INTENT_TYPE,0) == 1) {
            String title = bundle.getString(AppConst.TITLE);
            String content = bundle.getString(AppConst.CONTENT);
            boolean sound = bundle.getBoolean(AppConst.SOUNDONOFF);
            boolean vibrite= bundle.getBoolean(AppConst.VIBRITEONOFF);
            int n_id = bundle.getInt(AppConst.NOTIFYID);
            

            // The stored count is raised before building because createNotification reads it back:
            // a stored 2 becomes 3, which gives the title suffix x3 and three inbox lines.
            int cnt = NotificationUtil.getIdsInPreferences(context) + 1;
            NotificationUtil.saveIdsInPreferences(context, cnt);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(AppConst.App_bundle);
            // This extra lets Superfragment.onResume tell that the app was opened from the
            // notification, and reset the count to 0.
            LaunchIntent.putExtra(AppConst.NOTIFYCOUNT, 1);

            PendingIntent ContentIntent ;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(LaunchIntent);
                // FLAG_UPDATE_CURRENT with a fixed request code reuses one pending activity intent
                // and refreshes its extras on each post.
                ContentIntent = PendingIntent.getActivity(
                        context,
                        100093,
                        LaunchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {

                ContentIntent = PendingIntent.getActivity(
                        context,
                        100093,
                        LaunchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }


            Notification notification = NotificationUtil.createNotification(
                    context,
                    ContentIntent,
                    null,
                    title,
                    content,
                    icon,
                    Superfragment.NotificationPriority,
                    sound,
                    vibrite,
                    Superfragment.NotifiyCount
            );
            // Posting under an id that is already shown replaces that notification instead of
            // adding another.
            notificationManager.notify(n_id, notification);
            // Drops n_id from the ids that AlarmUtils.saveAlarmId recorded when the alarm was
            // scheduled.
            AlarmUtils.removeAlarmId(context, n_id);
        }
    }
}
