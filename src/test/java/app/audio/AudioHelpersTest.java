/*
 * Robolectric tests for three audio helpers: the magnitudes Fft produces for a pure cosine, the
 * order in which AudioEvents calls listeners and how it drops removed ones, and WakeLockHelper
 * keeping only one wake lock held.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AudioHelpersTest {

    @Test
    public void fftOfACosinePeaksAtItsBinAndItsMirror() {
        // A cosine with 3 cycles in 16 samples splits its energy between bin 3 and its mirror bin
        // 13. Each of those has magnitude 16 / 2 = 8, and every other bin is zero within 1e-9.
        int size = 16, bin = 3;
        double[] real = new double[size], imag = new double[size];
        for (int i = 0; i < size; i++) {
            real[i] = Math.cos(2 * Math.PI * bin * i / size);
        }
        new Fft(size).transform(real, imag);
        for (int k = 0; k < size; k++) {
            double expected = (k == bin || k == size - bin) ? size / 2.0 : 0;
            assertEquals("bin " + k, expected, Math.hypot(real[k], imag[k]), 1e-9);
        }
        // A size of 12, unlike 16, is not a power of two, and constructing an Fft with it must
        // throw.
        assertThrows(RuntimeException.class, () -> new Fft(12));
    }

    @Test
    public void listenersHearEventsInOrderUntilRemoved() {
        List<String> heard = new ArrayList<>();
        AudioEvents.EventListener first = (event, a, b) -> heard.add("first " + event + " " + a + " " + b);
        AudioEvents.EventListener second = (event, a, b) -> heard.add("second " + event + " " + a + " " + b);
        AudioEvents.SpectrumListener spectrum = (event, n, data) -> heard.add("spectrum " + n + " " + data[0]);
        AudioEvents.addEventListener(first);
        AudioEvents.addEventListener(second);
        AudioEvents.addSpectrumListener(spectrum);

        // Both event listeners hear the event, in the order they were added.
        AudioEvents.notifyEvent(AudioEvents.AudioEvent.UPDATE_DECIBELS, 70, 440);
        AudioEvents.notifySpectrum(AudioEvents.AudioEvent.UPDATE_SPECTRUM, 2, new double[]{5.5, 1});
        // After these removals, only second hears STOP_RECORDING, and the second spectrum
        // notification reaches no one.
        AudioEvents.removeEventListener(first);
        AudioEvents.removeSpectrumListener(spectrum);
        AudioEvents.notifyEvent(AudioEvents.AudioEvent.STOP_RECORDING, 1, 2);
        AudioEvents.notifySpectrum(AudioEvents.AudioEvent.UPDATE_SPECTRUM, 1, new double[]{0});
        // The listeners are registered through static methods, so second is removed to leave
        // nothing registered for other tests.
        AudioEvents.removeEventListener(second);

        assertEquals(Arrays.asList("first UPDATE_DECIBELS 70 440", "second UPDATE_DECIBELS 70 440",
                "spectrum 2 5.5", "second STOP_RECORDING 1 2"), heard);
    }

    @Test
    public void wakeLockIsHeldOnceAndReleased() {
        WakeLockHelper.acquireWakeLock(RuntimeEnvironment.getApplication());
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // Acquiring again replaces the lock: the first one is released and only the newest is
        // held.
        WakeLockHelper.acquireWakeLock(RuntimeEnvironment.getApplication());
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());

        WakeLockHelper.releaseWakeLock();
        assertFalse(second.isHeld());
    }
}
