/*
 * Gives the Unity game a headless fragment for local notifications and store links. start attaches
 * one instance to UnityPlayer.currentActivity and, from Android O on, registers the channel that
 * the builder posts to. PostNotification packs the title, text and flags into a broadcast intent
 * for MyBroadcastReceiver. For a zero delay it calls the receiver at once; otherwise it arms an
 * exact alarm. The receiver reads the static NotificationPriority and NotifiyCount when it builds.
 * onResume clears the stacked count when the activity was opened from a notification.
 */
package com.garrilia.fishsuperplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Superfragment extends Fragment {

    public static final String TAG = "FishSuperFrag";
    /**
     * Set by start. The instance methods need the fragment attached because they call getActivity,
     * which returns null until the fragment is added.
     */
    public static Superfragment instance;

    public static final String CHANNAL_ID = "fishing_push";
    /**
     * When false, PostNotification returns at once for both immediate and delayed posts;
     * cancelling still works.
     */
    public static boolean pushOnOff = true;
    /**
     * getNotifyID returns this value and this class never changes it, so every post here uses id
     * 1. A new post therefore replaces both the shown notification and any pending alarm.
     */
    static int notify_id = 1;
    public static final String BroadCastAction="com.garrilia.send";
    public static final String GROUP_KEY_WORK_EMAIL = "com.garrilia.tilimax";
    public static int NotifiyCount = 0;
    public static int NotificationPriority = 2;
    
    public  static int getNotifyID(){return notify_id;}

    public static void SetNoCount(int count)
    {
        Log.d(TAG, "notifi count > " + count);
        // Negative counts clamp to zero: SetNoCount(-3) stores 0.
        NotifiyCount = Math.max(0,count);
    }


    public static void start() {
        instance = new Superfragment();
        // commit runs the transaction later on the main thread, so the fragment is not yet
        // attached when start returns.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(AppConst.CHANNEL_ID, AppConst.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setShowBadge(true);
            // Importance is raised to HIGH before createNotificationChannel, so the channel is
            // registered at HIGH, not DEFAULT.
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public void CancelAllNotification() {
        Context appcon = getActivity().getApplicationContext();
        // PendingIntent matching ignores extras, so a bare intent to the same receiver matches the
        // alarms that PostNotification armed.
        final Intent Alarmintent = new Intent(getActivity(), MyBroadcastReceiver.class);
        AlarmUtils.cancelAllAlarms(appcon, Alarmintent);
    }

    public void PostNotification(String title , String content , int delay , boolean sound , boolean vibrite ){
        if (pushOnOff == false )
            return;
        // A delay of 0 posts at once through PostNotificationReal, which hands the alarm's intent
        // straight to the receiver that shows the delayed ones.
        if (delay == 0) {
            PostNotificationReal(title ,
                    content ,
                    sound ,
                    vibrite );
        } else
        {
            int notifyID = getNotifyID() ;
            Context appcon = getActivity().getApplicationContext();
            Intent Alarmintent = makeAlarmIntent(title, content, sound, vibrite);
            // The request code equals the notification id, so reusing an id replaces the earlier
            // pending alarm; FLAG_UPDATE_CURRENT gives it this post's title and text.
            PendingIntent sender = PendingIntent.getBroadcast(appcon, notifyID, Alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)appcon.getSystemService(Context.ALARM_SERVICE);
            long firstTime = SystemClock.elapsedRealtime();
            try
            {
                // The delay is in seconds on the elapsed clock, which keeps counting during sleep:
                // a delay of 30 fires 30000 ms from now. The long literal keeps large delays from
                // overflowing int.
                firstTime += delay*1000L;

                // Exact timing is requested. From M on, the alarm may also fire during Doze idle;
                // below KitKat, set is already exact.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
                }
            }
            catch(NullPointerException e)
            {
                Log.e(TAG,"error Null Pointer " + e );
            }
            // Records the id for AlarmUtils; the receiver calls removeAlarmId with the same id
            // when the alarm fires.
            AlarmUtils.saveAlarmId(appcon, notifyID);
        }
    }

    private Intent makeAlarmIntent(String title , String content , boolean sound , boolean vibrite)
    {
        int notifyID = getNotifyID() ;
        Intent Alarmintent = new Intent(getActivity(), MyBroadcastReceiver.class);
        Alarmintent.putExtra(AppConst.TITLE, title);
        Alarmintent.putExtra(AppConst.CONTENT, content);
        Alarmintent.putExtra(AppConst.SOUNDONOFF, sound);
        Alarmintent.putExtra(AppConst.VIBRITEONOFF, vibrite);
        Alarmintent.putExtra(AppConst.NOTIFYID, notifyID);
        Alarmintent.putExtra(AppConst.GROUP, GROUP_KEY_WORK_EMAIL);
        // Type 1 selects the receiver's show branch; its other handled type, 2, only resets the
        // count.
        Alarmintent.putExtra(AppConst.INTENT_TYPE, 1);
        return Alarmintent;
    }

    private void PostNotificationReal(String title , String content , boolean sound , boolean vibrite)
    {
        // Runs the receiver synchronously on the calling thread, so the count is raised and the
        // notification posted before this returns.
        new MyBroadcastReceiver().onReceive(getActivity().getApplicationContext(),
                makeAlarmIntent(title, content, sound, vibrite));
    }

    public void startPlayStore(String pkg) {
        // An empty name opens the game's own store page. A null name is not caught here and
        // becomes the text null in the URI.
        if ("".equals(pkg)) {
            pkg = UnityPlayer.currentActivity.getPackageName();
        }
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            UnityPlayer.currentActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // On devices with no handler for market links, the failure is only logged.
            Log.e(TAG, e.toString());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Activity act = UnityPlayer.currentActivity;
        if (act == null) {
            Log.e(TAG, "NO CurrentActivity");
            return;
        }
        Intent intent = act.getIntent();
        // The receiver's launch intent carries NOTIFYCOUNT 1; resetting to 0 here makes the next
        // notification start a fresh stack.
        if (intent.getIntExtra(AppConst.NOTIFYCOUNT, 0) == 1) {
            NotificationUtil.saveIdsInPreferences(act, 0 );
        }
    }

}
