/*
 * Drives the plug-in through Robolectric as Unity and Android would. Before each test the game is
 * installed and Superfragment.start() runs in a fresh activity; each test then calls
 * Superfragment.instance and reads back the notifications, alarms and started activities the
 * system holds. Every check reads notification id 1, and repeated posts stack there into one entry
 * whose title gains an "xN" count. Delayed posts are checked as alarms that the test fires itself,
 * and count resets are driven by launch intents and by broadcasts to MyBroadcastReceiver.
 */
package com.garrilia.fishsuperplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.garrilia.fishres.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Each job from Superfragment.start() on, as Unity and Android run it. */
@RunWith(RobolectricTestRunner.class)
public class SuperfragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadows of these services record what the plug-in posted and scheduled, which the tests
     * read back.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void startPlugin() throws Exception {
        // pushOnOff is static and pushOffPostsNothing turns it off, so it is set back on here;
        // otherwise the tests would depend on their run order.
        Superfragment.pushOnOff = true;
        PluginExample.installGame();
        // An empty intent carries no notification count, so each test starts as a plain launch of
        // the game.
        PluginExample.startPlugin(new Intent());
    }

    /**
     * Returns null when nothing was posted under id 1, which the tests assert before an alarm
     * fires and when push is off.
     */
    private Notification shown() {
        return shadowOf(notifications).getNotification(1);
    }

    private String shownTitle() {
        return shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * A delay of 0 posts at once with no alarm, and the fixed title "Catch" makes stacked counts
     * read as "Catch x2" or "Catch x3".
     */
    private void post() {
        Superfragment.instance.PostNotification("Catch", "A big fish bites", 0, true, false);
    }

    /**
     * Broadcasts are delivered on the main looper, so it must be idled before the receiver's
     * effect can be checked.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAddsFragmentAndCreatesChannel() {
        assertSame(Superfragment.instance,
                UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag(Superfragment.TAG));
        NotificationChannel channel = notifications.getNotificationChannel("1");
        assertEquals("fish_channel_1", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.canShowBadge());
    }

    @Test
    public void delayedPostShowsNotificationWhenAlarmFires() {
        // The delay is in seconds: 5 becomes a trigger of now + 5000 ms on the elapsed-realtime
        // clock.
        long now = SystemClock.elapsedRealtime();
        Superfragment.instance.PostNotification("Catch", "A big fish bites", 5, true, false);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 5000, alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle());
        assertNull(shown());

        // Firing only queues the broadcast; idling the looper runs the receiver, which then shows
        // the text given to PostNotification.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shown();
        assertEquals("Catch", shownTitle());
        assertEquals("A big fish bites", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, n.number);
        assertEquals("1", n.getChannelId());
        assertEquals(AppConst.GROUP, n.getGroup());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.fish_push_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // Tapping the notification opens the game's package with a count of 1 attached, the intent
        // that openingFromNotificationResetsCount reuses.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppConst.App_bundle, launch.getComponent().getPackageName());
        assertEquals(1, launch.getIntExtra(AppConst.NOTIFYCOUNT, 0));
    }

    @Test
    public void laterDelayedPostReplacesPendingAlarmWithItsOwnText() {
        // The 5-second post replaces the 9-second alarm, so firing the next alarm shows "Catch"
        // and leaves no alarm pending.
        Superfragment.instance.PostNotification("Old", "old text", 9, true, false);
        Superfragment.instance.PostNotification("Catch", "A big fish bites", 5, true, false);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Catch", shownTitle());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void immediatePostShowsNotificationAtOnce() {
        post();
        assertEquals("Catch", shownTitle());
        assertEquals(1, shown().number);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void pushOffPostsNothing() {
        // Both a delayed and an immediate post are tried, so neither path may schedule or show
        // anything.
        Superfragment.pushOnOff = false;
        Superfragment.instance.PostNotification("Catch", "A big fish bites", 5, true, false);
        post();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertNull(shown());
    }

    @Test
    public void cancelCancelsPendingAlarms() {
        Superfragment.instance.PostNotification("Catch", "A big fish bites", 5, true, false);
        Superfragment.instance.CancelAllNotification();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void storePageOpensGivenPackageOrOwnForEmptyName() {
        Superfragment.instance.startPlayStore("com.example.game");
        Intent opened = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), opened.getData());

        // An empty name falls back to the app's own package id in the store link.
        Superfragment.instance.startPlayStore("");
        opened = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), opened.getData());
    }

    @Test
    public void openingFromNotificationResetsCount() {
        post();
        post();
        assertEquals("Catch x2", shownTitle());

        // Relaunching with the notification's own tap intent makes the next post count from one
        // again, so the title loses its "x2".
        PluginExample.startPlugin(shadowOf(shown().contentIntent).getSavedIntent());
        post();
        assertEquals("Catch", shownTitle());
    }

    @Test
    public void resetBroadcastResetsCountOnlyForType2() {
        post();
        // A broadcast without INTENT_TYPE and one with type 3 leave the count alone, so the second
        // post still reads "x2".
        send(new Intent(app, MyBroadcastReceiver.class));
        send(new Intent(app, MyBroadcastReceiver.class).putExtra(AppConst.INTENT_TYPE, 3));
        post();
        assertEquals("Catch x2", shownTitle());

        send(new Intent(app, MyBroadcastReceiver.class).putExtra(AppConst.INTENT_TYPE, 2));
        post();
        assertEquals("Catch", shownTitle());
    }

    @Test
    public void countAboveOneShowsInTitleNumberAndInboxLines() {
        post();
        post();
        post();
        // With three stacked posts, the count 3 shows in the title, the big title and the number,
        // and the inbox has one line for each post.
        Notification n = shown();
        assertEquals("Catch x3", shownTitle());
        assertEquals("Catch x3", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(3, n.number);
        assertEquals(3, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }
}
