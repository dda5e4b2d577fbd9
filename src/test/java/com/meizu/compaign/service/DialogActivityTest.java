/*
 * Checks DialogActivity, which is started with URL, message and type extras. With a message it
 * shows an alert whose OK acts on the URL, and with no URL the cancel button is hidden; without a
 * message it acts on the URL at once. setup runs create, start and resume, so the dialog already
 * exists when open returns.
 */
package com.meizu.compaign.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DialogActivity open(String url, String message, int type) {
        Intent intent = new Intent(app, DialogActivity.class).putExtra(DialogActivity.URL_KEY, url)
                .putExtra(DialogActivity.MESSAGE_KEY, message).putExtra(DialogActivity.TYPE_KEY, type);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void messageDialogOkRunsUrlAndClosingFinishes() {
        // An intent: URI holding only an action. With type 5, pressing OK sends that intent as a
        // broadcast, and the activity then finishes.
        DialogActivity activity = open("intent:#Intent;action=com.example.client.SALE;end", "Install?", 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Install?", shadowOf(dialog).getMessage().toString());
        // With a URL present, the cancel button is shown next to OK.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work before checking what was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.client.SALE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageWithoutUrlOffersOnlyOk() {
        // A null URL with type 0: the cancel button is hidden, and OK starts no activity.
        open(null, "Nothing to open", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutMessageUrlRunsAtOnceByType() {
        // An empty message counts as no message. With type 4 the URI's component is started as a
        // service right away, and the activity finishes.
        DialogActivity activity = open("intent:#Intent;component=com.example.client/.SyncService;end", "", 4);
        assertEquals("com.example.client.SyncService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Registers a MAIN/LAUNCHER activity for the package, so a URL that is only a package name
        // (type 0, null message) resolves to that activity.
        ComponentName launcher = new ComponentName("com.example.client", "com.example.client.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        open("com.example.client", null, 0);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
