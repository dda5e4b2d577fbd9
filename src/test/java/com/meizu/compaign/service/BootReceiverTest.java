/*
 * Checks which system broadcasts make the receiver start CompaignService: boot, and a connectivity
 * change while a network is active, start it, while a connectivity change with no active network,
 * and shutdown, start nothing. Each check sends the broadcast, idles the main looper so the
 * receiver runs, and reads the next started service.
 */
package com.meizu.compaign.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent deliver(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver started no service, which the second test asserts.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootAndNetworkUpStartTheService() {
        assertEquals(CompaignService.class.getName(), deliver(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        assertEquals(CompaignService.class.getName(), deliver(ConnectivityManager.CONNECTIVITY_ACTION).getComponent().getClassName());
    }

    @Test
    public void networkDownAndShutdownOnlyLog() {
        // Clearing the active network makes the connectivity broadcast look like the network going
        // down.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(deliver(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(deliver(Intent.ACTION_SHUTDOWN));
    }
}
