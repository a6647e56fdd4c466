/*
 * Starts MainActivity and checks that setup exposes the androidBridge JavaScript interface on its
 * WebView and registers the Benachrichtigung and Tonfokus plugins under those names, each as an
 * instance of its own class.
 */
package de.calvatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBautBridgeMitBeidenPlugins() {
        MainActivity activity = WebSchicht.starten().get();

        assertNotNull(WebSchicht.androidBridge(activity));
        assertEquals(BenachrichtigungPlugin.class, activity.getBridge().getPlugin("Benachrichtigung").getInstance().getClass());
        assertEquals(TonfokusPlugin.class, activity.getBridge().getPlugin("Tonfokus").getInstance().getClass());
    }
}
