package de.calvatia.map;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Fordert den Audiofokus für Navigations-Durchsagen an und gibt ihn wieder ab.
 *
 * <p>Andere Wiedergaben werden leiser gestellt ({@code DUCK}), angehalten oder bleiben unverändert.
 */
@CapacitorPlugin(name = "Tonfokus")
public class TonfokusPlugin extends Plugin {

    /** Nimmt Fokuswechsel entgegen und ignoriert sie. */
    private final AudioManager.OnAudioFocusChangeListener horcher = aenderung -> { };

    /** Die zurückgehaltene Anfrage (Oreo+) für die spätere Rückgabe. */
    private AudioFocusRequest anfrage;

    private AudioManager am() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Fordert den Audiofokus für Navigations-Durchsagen an.
     *
     * @param call optional {@code art} — {@code leiser} (Standard), {@code anhalten} oder {@code unveraendert}
     */
    @PluginMethod
    public void anfordern(PluginCall call) {
        String art = call.getString("art", "leiser");
        // Any earlier focus is released first, so repeated calls don't stack requests or overwrite
        // a request that was never abandoned. This also applies to "unveraendert".
        abgebenIntern();
        boolean erteilt;
        if ("unveraendert".equals(art)) {
            erteilt = true; // keine Fokusanfrage, andere Wiedergaben laufen unverändert weiter
        } else {
            // Any value other than "anhalten" or "unveraendert", including unknown ones, falls
            // back to ducking.
            int fokus = "anhalten".equals(art)
                    ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            int rueckgabe;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                // Kept in the field because abandonAudioFocusRequest needs this same request
                // object.
                anfrage = new AudioFocusRequest.Builder(fokus)
                        .setAudioAttributes(attrs)
                        .setOnAudioFocusChangeListener(horcher)
                        .build();
                rueckgabe = am().requestAudioFocus(anfrage);
            } else {
                // Before Oreo the focus is bound to the listener, and release later goes through
                // horcher.
                rueckgabe = am().requestAudioFocus(horcher, AudioManager.STREAM_MUSIC, fokus);
            }
            // Any result other than GRANTED reports false.
            erteilt = rueckgabe == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        JSObject ergebnis = new JSObject();
        ergebnis.put("erteilt", erteilt);
        call.resolve(ergebnis);
    }

    /**
     * Gibt den Audiofokus wieder ab.
     *
     * @param call der PluginCall
     */
    @PluginMethod
    public void abgeben(PluginCall call) {
        abgebenIntern();
        call.resolve();
    }

    /**
     * Gibt die zurückgehaltene Anfrage (Oreo+) bzw. den Fokus des Horchers zurück.
     */
    private void abgebenIntern() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (anfrage != null) {
                am().abandonAudioFocusRequest(anfrage);
            }
            anfrage = null;
        } else {
            am().abandonAudioFocus(horcher);
        }
    }

    @Override
    protected void handleOnDestroy() {
        // Releases the focus when the plugin goes away, so other playback isn't left ducked or
        // paused.
        abgebenIntern();
    }
}
