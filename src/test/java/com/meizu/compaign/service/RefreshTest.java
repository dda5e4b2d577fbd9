/*
 * Runs a toggle-on against a separate HTTP server process started from stubs/CompaignServer.java,
 * which is given a port and a folder of JSON responses. It checks the rows and broadcast built
 * from the response, then what happens for a campaign with no response file and for a campaign
 * after the server has stopped.
 */
package com.meizu.compaign.service;

import static com.meizu.compaign.service.CompaignServiceTest.events;
import static com.meizu.compaign.service.CompaignServiceTest.runService;
import static com.meizu.compaign.service.CompaignServiceTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meizu.compaign.service.database.EventRecord;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

/** Refresh against the campaign server stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void refreshFollowsServerAndKeepsUpdateEventWhenItIsDown() throws Exception {
        long now = System.currentTimeMillis();
        // Response for campaign id 21: enabled, update time one hour ahead, and one notice for
        // com.example.client. Its url field is itself a JSON string with escaped quotes, its begin
        // time is one second in the past, and its end time one minute ahead.
        Files.writeString(folder.getRoot().toPath().resolve("21.json"), "{\"enabled\":true,\"updateTime\":" + (now + 3600000)
                + ",\"notifyList\":[{\"packageName\":\"com.example.client\",\"title\":\"Sale\",\"summary\":\"Half price\","
                + "\"url\":\"{\\\"url\\\":\\\"client://sale\\\"}\",\"beginTime\":" + (now - 1000) + ",\"endTime\":" + (now + 60000) + "}]}");
        int port;
        // Port 0 finds a free port, and the socket is closed so that the server process can bind
        // to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CompaignServer.java",
                String.valueOf(port), folder.getRoot().getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, used as a sign that it is ready.
        // redirectErrorStream merges stderr into this stream, so an error line also unblocks the
        // read.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("compaign.server", "http://127.0.0.1:" + port);

        // With the server up, the notice whose begin time has passed is broadcast at once. Two
        // rows remain, in type order: a hide at endTime and an update at updateTime.
        runService(toggle(21, true));
        List<EventRecord> events = events(21);
        assertEquals(2, events.size());
        assertEquals(2, events.get(0).getType());
        assertEquals(now + 60000, events.get(0).getHappenTime());
        assertEquals(3, events.get(1).getType());
        assertEquals(now + 3600000, events.get(1).getHappenTime());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.example.client.compaignsdk.receiver", broadcast.getAction());
        // The url value inside the notice's url JSON becomes the message's intentUri.
        assertTrue(broadcast.getStringExtra("message").contains("\"intentUri\":\"client://sale\""));

        // Campaign 22 has no file in the folder and ends with no rows at all, unlike the
        // stopped-server case below.
        runService(toggle(22, true));
        assertTrue(events(22).isEmpty());

        // After waitFor the process has exited, so the request for 23 fails and its update row
        // stays at time 0, as in CompaignServiceTest.
        server.destroy();
        server.waitFor();
        runService(toggle(23, true));
        events = events(23);
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).getHappenTime());
    }
}
