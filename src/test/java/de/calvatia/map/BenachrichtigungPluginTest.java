/*
 * Exercises the Benachrichtigung plugin's "erlauben" call through the JavaScript bridge under
 * Robolectric. An already granted notification permission must be answered at once. Otherwise the
 * answer waits for the system permission dialog and then reports its outcome in data.erlaubt.
 */
package de.calvatia.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class BenachrichtigungPluginTest {

    private static final String ANZEIGEN = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * JUnit creates a new test instance per test, so each test starts its own activity with fresh
     * permission state.
     */
    private final MainActivity activity = WebSchicht.starten().get();

    @Test
    public void bereitsErlaubtAntwortetOhneDialog() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(ANZEIGEN);

        assertTrue(WebSchicht.aufrufen(activity, "Benachrichtigung", "erlauben", "{}").getJSONObject("data").getBoolean("erlaubt"));
        // No recorded permission request means no dialog was shown.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** Beantwortet den Systemdialog; gibt "erlaubt" aus der Antwort der Bridge zurück. */
    private boolean dialogBeantworten(boolean ja) throws Exception {
        String callbackId = WebSchicht.senden(activity, "Benachrichtigung", "erlauben", "{}");
        PermissionsRequest dialog = WebSchicht.warten(() -> shadowOf(activity).getLastRequestedPermission());
        // While the dialog is open, the call must still have no answer.
        assertNull(WebSchicht.antwort(activity, callbackId));
        if (ja) {
            // Grants the permission in the shadow as well, so the application's permission state
            // agrees with the result delivered next.
            shadowOf(activity.getApplication()).grantPermissions(ANZEIGEN);
        }
        // Delivers the dialog result under the request code the plugin used for its request.
        activity.onRequestPermissionsResult(dialog.requestCode, new String[] {ANZEIGEN},
                new int[] {ja ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return WebSchicht.warten(() -> WebSchicht.antwort(activity, callbackId)).getJSONObject("data").getBoolean("erlaubt");
    }

    @Test
    public void dialogMitJaAntwortetErstDannErlaubt() throws Exception {
        assertTrue(dialogBeantworten(true));
    }

    @Test
    public void dialogMitNeinAntwortetNichtErlaubt() throws Exception {
        assertFalse(dialogBeantworten(false));
    }
}
