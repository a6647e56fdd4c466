/*
 * Plays the part of the web page in tests. It builds MainActivity, posts Capacitor-style JSON
 * messages to the androidBridge interface, and reads answers from the script the bridge last
 * evaluated on its WebView. senden returns a callbackId, warten pumps the main looper until
 * antwort finds the reply with that id, and aufrufen combines the two. Only the most recently
 * evaluated script is inspected, so a reply must be read before anything else gets evaluated.
 */
package de.calvatia.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Ruft die Plugins wie die JavaScript-Schicht über {@code androidBridge} auf und liest die Antworten. */
final class WebSchicht {

    /**
     * Shared by all tests in the JVM and pre-incremented, so the first id is "1" and ids differ
     * within a run.
     */
    private static int naechsteId;

    /** Startet MainActivity mit dem WebView-Paket, das sonst das Gerät stellt. */
    static ActivityController<MainActivity> starten() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        // Registered before setup, which takes the activity through create, start and resume.
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MessageHandler androidBridge(MainActivity activity) {
        return (MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge");
    }

    /** Schickt einen Aufruf ab und gibt seine callbackId zurück. */
    static String senden(MainActivity activity, String plugin, String methode, String optionen) throws Exception {
        String callbackId = String.valueOf(++naechsteId);
        androidBridge(activity).postMessage(new JSONObject().put("type", "message").put("callbackId", callbackId)
                .put("pluginId", plugin).put("methodName", methode).put("options", new JSONObject(optionen)).toString());
        return callbackId;
    }

    /** Die Antwort zu callbackId, falls sie zuletzt an window.Capacitor.fromNative ging, sonst null. */
    static JSONObject antwort(MainActivity activity, String callbackId) throws Exception {
        String js = shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
        String anfang = "window.Capacitor.fromNative(";
        JSONObject antwort = js != null && js.startsWith(anfang)
                ? new JSONObject(js.substring(anfang.length(), js.length() - 1)) : null;
        return antwort != null && callbackId.equals(antwort.getString("callbackId")) ? antwort : null;
    }

    /** Lässt Plugin-Thread und Haupt-Looper laufen, bis bedingung einen Wert liefert (höchstens 5 s). */
    static <T> T warten(Callable<T> bedingung) throws Exception {
        // 500 tries with a 10 ms sleep each give the limit of about 5 s. The main looper is idled
        // before each check, so replies posted from the plugin thread get delivered.
        for (int versuch = 0; versuch < 500; versuch++) {
            shadowOf(Looper.getMainLooper()).idle();
            T wert = bedingung.call();
            if (wert != null) {
                return wert;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("keine Antwort");
    }

    /** Ruft eine Methode auf und wartet auf ihre Antwort. */
    static JSONObject aufrufen(MainActivity activity, String plugin, String methode, String optionen) throws Exception {
        String callbackId = senden(activity, plugin, methode, optionen);
        return warten(() -> antwort(activity, callbackId));
    }
}
