/*
 * Drives the Tonfokus plugin's "anfordern" and "abgeben" calls through the bridge and inspects the
 * audio focus requests that Robolectric's ShadowAudioManager records. The "art" option picks the
 * kind of focus. "anhalten" asks for transient focus as spoken navigation guidance, and no art
 * asks for transient focus that lets others duck. "unveraendert" requests nothing and releases the
 * focus held before. A failed request reports erteilt false, and both an explicit release and
 * destroying the activity abandon the held request.
 */
package de.calvatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class TonfokusPluginTest {

    private final ActivityController<MainActivity> controller = WebSchicht.starten();
    private final MainActivity activity = controller.get();
    /**
     * Shadow of the activity's AudioManager: it records the last requested and the last abandoned
     * focus request, and it can script the result of the next request.
     */
    private final ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));

    private boolean anfordern(String optionen) throws Exception {
        return WebSchicht.aufrufen(activity, "Tonfokus", "anfordern", optionen).getJSONObject("data").getBoolean("erteilt");
    }

    private AudioFocusRequest gehalten() {
        return audio.getLastAudioFocusRequest().audioFocusRequest;
    }

    @Test
    public void anhaltenFordertTransientenFokusFuerDurchsagen() throws Exception {
        assertTrue(anfordern("{\"art\": \"anhalten\"}"));

        AudioFocusRequest anfrage = gehalten();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, anfrage.getFocusGain());
        assertEquals(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, anfrage.getAudioAttributes().getUsage());
        assertEquals(AudioAttributes.CONTENT_TYPE_SPEECH, anfrage.getAudioAttributes().getContentType());
    }

    @Test
    public void ohneArtWirdLeiserGestellt() throws Exception {
        assertTrue(anfordern("{}"));

        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, gehalten().getFocusGain());
    }

    @Test
    public void unveraendertFordertNichtsAnUndGibtFrei() throws Exception {
        anfordern("{\"art\": \"anhalten\"}");
        // Keeps the request held before, so finding the same object afterwards shows that no new
        // request was made.
        AudioFocusRequest vorher = gehalten();

        assertTrue(anfordern("{\"art\": \"unveraendert\"}"));

        assertSame(vorher, gehalten());
        assertSame(vorher, audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void verweigerterFokusIstNichtErteilt() throws Exception {
        // Scripts the shadow to answer the next focus request with failure.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        assertFalse(anfordern("{}"));
    }

    @Test
    public void abgebenUndSchliessenGebenDenFokusFrei() throws Exception {
        anfordern("{}");
        assertTrue(WebSchicht.aufrufen(activity, "Tonfokus", "abgeben", "{}").getBoolean("success"));
        assertSame(gehalten(), audio.getLastAbandonedAudioFocusRequest());

        anfordern("{}");
        // Taking the activity through pause, stop and destroy must release the focus taken just
        // before.
        controller.pause().stop().destroy();
        assertSame(gehalten(), audio.getLastAbandonedAudioFocusRequest());
    }
}
