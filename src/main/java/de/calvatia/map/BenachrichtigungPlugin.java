package de.calvatia.map;

import android.Manifest;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

/**
 * Fragt zur Laufzeit die Erlaubnis zur Benachrichtigungsanzeige an (Android 13+).
 */
@CapacitorPlugin(
        name = "Benachrichtigung",
        permissions = {
                @Permission(strings = Manifest.permission.POST_NOTIFICATIONS, alias = "anzeigen")
        }
)
public class BenachrichtigungPlugin extends Plugin {

    /**
     * Fragt die Erlaubnis an. Vor Android 13 oder bei bereits erteilter Erlaubnis wird direkt mit "erlaubt" geantwortet.
     *
     * @param call Rückruf
     */
    @PluginMethod
    public void erlauben(PluginCall call) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 on; earlier versions
        // need no dialog, so the answer is true right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || getPermissionState("anzeigen") == PermissionState.GRANTED) {
            antworten(call, true);
            return;
        }
        // The dialog's outcome arrives in nachFrage, so this string must match that method's name;
        // the call stays open until then.
        requestPermissionForAlias("anzeigen", call, "nachFrage");
    }

    /**
     * Antwortet nach Nutzer-Rückmeldung aus dem Systemdialog.
     *
     * @param call Rückruf
     */
    @PermissionCallback
    private void nachFrage(PluginCall call) {
        // The state is read again after the dialog, so a denial or a dismissed dialog answers
        // false.
        boolean erlaubt = getPermissionState("anzeigen") == PermissionState.GRANTED;
        antworten(call, erlaubt);
    }

    /**
     * Meldet das Ergebnis an die JavaScript-Schicht zurück.
     *
     * @param call Rückruf
     * @param erlaubt Wahr, wenn die Erlaubnis erteilt ist
     */
    private void antworten(PluginCall call, boolean erlaubt) {
        JSObject ergebnis = new JSObject();
        // The JavaScript side reads the key "erlaubt"; renaming it breaks the caller.
        ergebnis.put("erlaubt", erlaubt);
        call.resolve(ergebnis);
    }
}
