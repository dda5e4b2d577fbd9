/*
 * Tests CompaignService under Robolectric. Each test seeds EventRecord rows directly or toggles a
 * campaign through an intent, runs the service once, then checks the stored rows, the broadcast to
 * the client app, posted notifications or the scheduled alarm. Before each test the server
 * property points at a port that was just closed, so network requests fail and results depend only
 * on the stored rows. The static helpers runService, toggle and events are shared with AppRun and
 * RefreshTest. Event types are 1 show, 2 hide and 3 update.
 */
package com.meizu.compaign.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.compaign.service.database.EventRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompaignServiceTest {
    /**
     * URL data with limits on com.example.client. In the tests version 5 with SDK 2 passes, while
     * SDK 1 or no install falls back to a notification built from errorUrl, errorMessage and
     * errorType 5.
     */
    private static final String LIMITED = "{\"url\":\"client://open\",\"limitPackageName\":\"com.example.client\",\"limitSdkVersion\":2,"
            + "\"limitPackageVersion\":5,\"errorUrl\":\"market://details?id=com.example.client\",\"errorMessage\":\"Update\",\"errorType\":5}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Taken once per test instance; event times are set relative to it, so now - 1000 is already
     * due and now + 60000 lies in the future.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void serverDown() throws IOException {
        // Port 0 picks a free port. The socket is closed when the block ends, so connections to
        // that port are refused and NetworkRequester returns null.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("compaign.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    static void runService(Intent intent) {
        // Runs the full service lifecycle for one intent, so when it returns the work for that
        // intent is done.
        Robolectric.buildIntentService(CompaignService.class, intent).create().handleIntent().destroy();
    }

    /**
     * Builds the intent a client app would send: action 1 with a campaign id and an enabled flag,
     * under the extra names the service reads.
     */
    static Intent toggle(long compaignId, boolean enabled) {
        return new Intent(RuntimeEnvironment.getApplication(), CompaignService.class)
                .putExtra("ACTION_KEY", 1).putExtra("COMPAIGN_ID_KEY", compaignId).putExtra("ENABLED_KEY", enabled);
    }

    static List<EventRecord> events(long compaignId) {
        // Rows of one campaign ordered by type, so a hide row (2) comes before an update row (3).
        return EventRecord.queryList(RuntimeEnvironment.getApplication(), "compaignId=?", new String[]{String.valueOf(compaignId)}, "type ASC");
    }

    /**
     * Inserts a row whose info JSON holds the package, a title of "Sale " plus happenTime so tests
     * can tell which row was used, a summary, and the url string.
     */
    private void event(long compaignId, int type, long happenTime, String url) {
        JsonObject info = new JsonObject();
        info.addProperty("packageName", "com.example.client");
        info.addProperty("title", "Sale " + happenTime);
        info.addProperty("summary", "Half price");
        // A null url is stored as a JSON null, as in the alarm test's update event.
        info.addProperty("url", url);
        EventRecord record = new EventRecord();
        record.setCompaignId(compaignId);
        record.setType(type);
        record.setHappenTime(happenTime);
        record.setInfo(info.toString());
        record.insert(app);
    }

    private JsonObject broadcastMessage() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast is expected; its action is the client's package name followed by a
        // fixed suffix.
        assertEquals(1, broadcasts.size());
        assertEquals("com.example.client.compaignsdk.receiver", broadcasts.get(0).getAction());
        return JsonParser.parseString(broadcasts.get(0).getStringExtra("message")).getAsJsonObject();
    }

    /**
     * Registers an installed client with the given version code and the compaign_sdk_version
     * meta-data read by CompaignSdkVersionUtils.
     */
    private void installClient(int versionCode, int sdkVersion) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.client";
        packageInfo.versionCode = versionCode;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageInfo.packageName;
        packageInfo.applicationInfo.metaData = new Bundle();
        packageInfo.applicationInfo.metaData.putInt("compaign_sdk_version", sdkVersion);
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void toggleOnAddsOneUpdateEventAndOffRemovesAll() {
        // Toggling on twice leaves a single update row, so repeating the toggle adds no duplicate.
        // With the server unreachable its time stays 0.
        runService(toggle(7, true));
        runService(toggle(7, true));
        List<EventRecord> events = events(7);
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getType());
        assertEquals(0, events.get(0).getHappenTime());

        // After a hide row is added, toggling off removes every row of the campaign, not only the
        // update row.
        event(7, 2, now + 60000, "{}");
        runService(toggle(7, false));
        assertTrue(events(7).isEmpty());
    }

    @Test
    public void latestDueShowEventIsBroadcastToClientApp() {
        // Two due show rows and one future hide: the broadcast uses the newer show (title "Sale "
        // plus now - 1000), both show rows are removed, and the future hide is kept.
        event(8, 1, now - 2000, "{\"url\":\"client://old\"}");
        event(8, 1, now - 1000, "{\"url\":\"client://new\"}");
        event(8, 2, now + 60000, "{\"url\":\"client://new\"}");
        // An intent with no extras runs the plain pass over stored rows, the same kind of intent
        // the alarm sends.
        runService(new Intent(app, CompaignService.class));

        JsonObject message = broadcastMessage();
        assertEquals(8, message.get("compaignId").getAsLong());
        assertEquals("Sale " + (now - 1000), message.get("title").getAsString());
        assertEquals("Half price", message.get("subTitle").getAsString());
        assertEquals("client://new", message.get("intentUri").getAsString());
        assertTrue(message.get("show").getAsBoolean());
        List<EventRecord> left = events(8);
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getType());
    }

    @Test
    public void alarmWakesServiceForEarliestFutureEvent() {
        // An update at +120 s and a hide at +60 s: the alarm is set for the earlier +60 s, and
        // RTC_WAKEUP means the trigger is wall-clock time.
        event(14, 3, now + 120000, null);
        event(14, 2, now + 60000, "{}");
        runService(new Intent(app, CompaignService.class));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 60000, alarm.getTriggerAtMs());
        Intent wakeUp = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CompaignService.class.getName(), wakeUp.getComponent().getClassName());
        // The alarm intent has no ACTION_KEY, so the woken service runs the plain pass rather than
        // a toggle.
        assertFalse(wakeUp.hasExtra("ACTION_KEY"));
    }

    @Test
    public void dueHideEventTellsClientToHide() {
        // A due hide row leads to show=false in the broadcast, and the row is removed.
        event(9, 2, now - 1000, "{\"url\":\"client://open\"}");
        runService(new Intent(app, CompaignService.class));
        JsonObject message = broadcastMessage();
        assertEquals(9, message.get("compaignId").getAsLong());
        assertFalse(message.get("show").getAsBoolean());
        assertTrue(events(9).isEmpty());
    }

    @Test
    public void unsupportedClientGetsOwnNotificationThatHideCancels() {
        // With no client installed the limits fail: nothing is broadcast, and the service posts
        // its own notification whose id is the campaign id 10.
        event(10, 1, now - 2000, LIMITED);
        runService(new Intent(app, CompaignService.class));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        Notification notification = shadowOf(notificationManager).getNotification(10);
        assertEquals("Sale " + (now - 2000), shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price", shadowOf(notification).getContentText().toString());
        assertTrue(notification.getLargeIcon() != null);
        // Tapping the notification opens DialogActivity with the error URL, message and type taken
        // from LIMITED.
        Intent dialog = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("market://details?id=com.example.client", dialog.getStringExtra(DialogActivity.URL_KEY));
        assertEquals("Update", dialog.getStringExtra(DialogActivity.MESSAGE_KEY));
        assertEquals(5, dialog.getIntExtra(DialogActivity.TYPE_KEY, 0));

        // A later due hide row for the same campaign cancels notification 10 and leaves no rows.
        event(10, 2, now - 1000, LIMITED);
        runService(new Intent(app, CompaignService.class));
        assertNull(shadowOf(notificationManager).getNotification(10));
        assertTrue(events(10).isEmpty());
    }

    @Test
    public void clientMeetingBothLimitsIsBroadcastOtherwiseNotified() {
        // Version 5 with SDK 1 fails the SDK limit of 2, so a notification is posted. After
        // reinstalling with SDK 2, a new campaign 12 is broadcast instead.
        installClient(5, 1);
        event(11, 1, now - 1000, LIMITED);
        runService(new Intent(app, CompaignService.class));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(shadowOf(notificationManager).getNotification(11) != null);

        installClient(5, 2);
        event(12, 1, now - 1000, LIMITED);
        runService(new Intent(app, CompaignService.class));
        assertEquals(12, broadcastMessage().get("compaignId").getAsLong());
    }

    @Test
    public void binderTellsOpenCompaignAndDebugLogSurvivesRestart() throws Exception {
        // Creates the service and calls its AIDL interface in-process; asInterface on a local
        // binder returns the local object, so the calls need no IPC.
        ServiceController<CompaignService> controller = Robolectric.buildService(CompaignService.class).create();
        ICompaignService service = ICompaignService.Stub.asInterface(controller.get().onBind(new Intent()));
        // Reports false with no rows, and true once a hide row for campaign 13 is stored.
        assertFalse(service.isCompaignOpend(13));
        event(13, 2, now + 60000, "{}");
        assertTrue(service.isCompaignOpend(13));

        File log = new File(app.getFilesDir(), "compaign.log");
        // The flag is saved here. After the log is deleted, a fresh service instance writes to it
        // again, so the setting outlives the first instance.
        service.setDebug(true);
        controller.destroy();
        log.delete();
        Robolectric.buildService(CompaignService.class).create().destroy();
        assertTrue(log.length() > 0);

        // After the flag is turned off, a fresh instance leaves no log file behind.
        service.setDebug(false);
        log.delete();
        Robolectric.buildService(CompaignService.class).create().destroy();
        assertFalse(log.exists());
    }
}
