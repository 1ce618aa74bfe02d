/*
 * Builds the stacked notification that the receiver posts, and keeps the stack count in a private
 * SharedPreferences file. createNotification checks builder support and hands off to
 * buildNotificationWithBuilder. That method reads the count through getIdsInPreferences to
 * decorate the title, the expanded inbox view and the badge number. saveIdsInPreferences and
 * getIdsInPreferences share one file and key, both derived from nftag, so the next build sees a
 * count saved by the receiver or by Superfragment.onResume. A failure yields a null Notification
 * instead of an exception.
 */
package com.garrilia.fishsuperplugin;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garrilia.fishres.R;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    /**
     * Serves as the preferences file name and, appended to the package name, as the key.
     */
    private static final String nftag = "_notifiCount";
    public static Notification createNotification(Context context,
                                                  PendingIntent contentIntent, PendingIntent deletePendingIntent,
                                                  String title, String body, int icon, int Importance,
                                                  boolean sound, boolean vibrite,int NotifiyCount) {

        Notification notification = null;
        if (isNotificationBuilderSupported()) {
            notification = buildNotificationWithBuilder(context,
                    contentIntent, deletePendingIntent, title, body, icon,Importance ,sound, vibrite ,NotifiyCount);
        } else {
            Log.e(TAG, "Notication Builder not supported");
        }
        // Null when the builder is unavailable or when building threw.
        return notification;
    }

    private static boolean isNotificationBuilderSupported() {
        try {
            // Requires Honeycomb or later; a builder class that cannot be loaded lands in the
            // catch and reports false.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Class.forName("android.app.Notification$Builder") != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Notification buildNotificationWithBuilder(
            Context context,
            PendingIntent contentIntent,
            PendingIntent dPendingIntent,
            String title,
            String body,
            int icon,
            int NotifiPriority,
            boolean sound,
            boolean vibrite,
            int NotifiyCount
    ) {
        Notification tempNotification;
        try {
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, AppConst.CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            // The receiver raises the count before calling here, so the first notification after a
            // reset sees 1.
            int cnt = getIdsInPreferences(context);


            // The suffix appears only above one: a count of 1 keeps the plain title, while a count
            // of 4 gives the title followed by x4.
            builder = builder.setContentTitle(cnt > 1 ? title + " x" + cnt : title)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                    .setSmallIcon(icon);
            if (dPendingIntent != null) {
                builder.setDeleteIntent(dPendingIntent);
            }
            // With sound alone this sets DEFAULT_SOUND; when vibration is also on, the next block
            // overwrites this with both flags.
            if (sound == true) {
                builder = builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            if (vibrite == true) {
                // setDefaults replaces earlier flags, so keep the sound flag when both are on
                builder = builder.setDefaults(sound ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                        : Notification.DEFAULT_VIBRATE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Log.d(TAG,"how much ? > " + cnt);
                // A count of 0 skips the expanded style and the number. Otherwise the body is
                // added once per count, so a count of 3 shows the same line three times.
                if (cnt > 0) {
                    Log.d(TAG,"set inboxStyle! > " +cnt);
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    if (cnt > 1) {
                        inboxStyle.setBigContentTitle(title + " x"+cnt);
                    }
                    else
                    {
                        inboxStyle.setBigContentTitle(title);
                    }
                    for (int i = 0 ; i < cnt ; ++i)
                    {
                        inboxStyle.addLine(body);
                    }
                    Log.d(TAG,"set number! > " +cnt);
                    builder = builder
                            .setNumber(cnt)
                            .setStyle(inboxStyle);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Before Android O, priority decides how intrusive the notification is; from O on,
                // the channel importance decides, so priority is set only below O.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    builder = builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
                // Grouping under AppConst.GROUP starts at API 20 here; older Jelly Bean builds go
                // without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    tempNotification = builder.setGroup(AppConst.GROUP).build();
                } else {
                    tempNotification = builder.build();
                }
            } else {
                // Below Jelly Bean the older getNotification call produces the result.
                tempNotification = builder.getNotification();
            }

            return tempNotification;
        }
        catch(Exception e)
        {
           // Any exception while building reports null, the same as the unsupported case.
           return null;
        }
    }

    /**
     * Writes the count under the package-qualified key. apply saves in the background, but the
     * in-memory value updates at once, so an immediate read sees it. A null context ends in the
     * logged NullPointerException, and nothing is saved.
     */
    public static void saveIdsInPreferences(Context context, int count) {
        try {
            SharedPreferences settings = context.getSharedPreferences( nftag, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String key = context.getPackageName() + nftag;
            editor.putInt(key, count);
            Log.d(TAG,"SharedPreferences Save > " +count);
            
            editor.apply();
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer > " + e);
        }
    }

    /**
     * Returns 0 when the key was never written or when the context is null.
     */
    public static int getIdsInPreferences(Context context) {
        int ret = 0;
        try {
            SharedPreferences settings = context.getSharedPreferences(nftag, Context.MODE_PRIVATE);
            String key = context.getPackageName() + nftag;

            ret = settings.getInt(key, 0);
            Log.d(TAG,"SharedPreferences Get  > " + ret);
        } catch (NullPointerException e) {
            Log.e(TAG, "getIdsInPreferences  " + e);

        }
        return ret;
    }
   
}
