package de.calvatia.map;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Hauptaktivität: trägt die nativen Plugins in die Bridge ein (registerPlugin vor super.onCreate) und übernimmt sonst nur die fertige Capacitor-Aktivität.
 */
public class MainActivity extends BridgeActivity {

    /**
     * Registriert die Plugins, bevor die Bridge baut, dann startet die Aktivität.
     *
     * @param savedInstanceState gespeicherter Zustand
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate, because the bridge is built there and
        // only knows plugins added by then.
        registerPlugin(BenachrichtigungPlugin.class);
        registerPlugin(TonfokusPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
