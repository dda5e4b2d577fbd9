/*
 * Reuses the runService and toggle helpers from CompaignServiceTest, so the app is driven exactly
 * as in the unit tests. It then prints three kinds of output: broadcasts carrying a message extra,
 * active notifications, and the next scheduled alarm. It asserts nothing, so it passes unless an
 * exception is thrown.
 */
package com.meizu.compaign.service;

import static com.meizu.compaign.service.CompaignServiceTest.runService;
import static com.meizu.compaign.service.CompaignServiceTest.toggle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Runs the app with Robolectric as its Android host (README, "Run"): boots, runs the service that
 * BootReceiver starts, toggles on the campaigns of -Dcompaign.ids as a client app would, and prints
 * what the app did. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast to its receiver, and that delivery is
        // what records the started service read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
        // Uses ids 1001 and 1002 when the property is unset. Each id is trimmed, so "1001, 1002"
        // also parses, and a value that is not a number throws NumberFormatException.
        for (String id : System.getProperty("compaign.ids", "1001,1002").split(",")) {
            runService(toggle(Long.parseLong(id.trim()), true));
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with a message extra are printed, which leaves out the boot
            // broadcast sent above.
            if (broadcast.hasExtra("message")) System.out.println("broadcast " + broadcast.getAction() + " message=" + broadcast.getStringExtra("message"));
        }
        for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("notification " + posted.getId() + " title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // getNextScheduledAlarm is null when nothing was scheduled, and then the line is skipped.
        if (alarm != null) {
            // Only RTC_WAKEUP is printed by name; any other type prints as its int value.
            System.out.println("alarm " + (alarm.getType() == AlarmManager.RTC_WAKEUP ? "RTC_WAKEUP" : alarm.getType()) + " at " + alarm.getTriggerAtMs());
        }
    }
}
