package com.garrilia.fishsuperplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does Unity's part, and no more, on Android as Robolectric runs it: not a test, and the test
 * command does not run it. Its main takes title, content, delay, sound and vibrite, posts that
 * notification and prints what the phone then shows. The tests start the plug-in through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /** On a phone the plug-in runs inside the game; here the game is made known as installed. */
    static void installGame() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = AppConst.App_bundle;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = AppConst.App_bundle;
        pm.installPackage(game);
        // The game gets a launcher activity so that a launch intent for App_bundle resolves. The
        // tests check that the notification's content intent points at this package.
        ComponentName main = new ComponentName(AppConst.App_bundle, "com.unity3d.player.UnityPlayerActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Sets the activity the game runs in, launched by the given intent, and starts the plug-in. */
    static void startPlugin(Intent launch) {
        // setup() takes the activity through create and resume so that it can host the plug-in's
        // fragment.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        Superfragment.start();
        // This runs the work start() left queued on the main thread before callers look for its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // main joins its arguments with newlines, and this splits them back. It expects title,
        // content, delay in seconds, sound and vibrate, in that order. An argument that holds a
        // newline shifts the rest.
        String[] a = System.getProperty("example.args").split("\n");
        installGame();
        startPlugin(new Intent());
        int delay = Integer.parseInt(a[2]);
        // Android's clock passes the delay below, and delivers the alarm then due.
        ShadowAlarmManager.setAutoSchedule(true);
        Superfragment.instance.PostNotification(a[0], a[1], delay, Boolean.parseBoolean(a[3]), Boolean.parseBoolean(a[4]));
        // This moves Robolectric's clock ahead by the delay in seconds, and the alarm due by then
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delay));

        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is null if start() made no channel, and the next line then throws.
        NotificationChannel channel = nm.getNotificationChannel(AppConst.CHANNEL_ID);
        System.out.println("channel " + channel.getId() + " \"" + channel.getName() + "\", importance "
                + channel.getImportance() + ", badge " + channel.canShowBadge());
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification " + posted.getId() + ": \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" / \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", number " + n.number);
        }
    }

    public static void main(String[] args) {
        // Robolectric reads this when the run starts, so it is set before runClasses.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit creates the test class itself and run() takes no arguments, so the arguments
        // travel in a system property.
        System.setProperty("example.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(PluginExample.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
