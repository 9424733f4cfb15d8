/*
 * Routes audio notifications to registered callbacks through two static listener lists: event
 * codes with two ints go to EventListener objects, and value arrays go to SpectrumListener
 * objects. Each notify call runs the listeners synchronously on the caller's thread, in the order
 * they were added. A counter beside each list changes on every add and remove.
 */
package app.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing all listeners and events concerned with the audio received on the device
 */
public class AudioEvents {
    public static enum AudioEvent {
        UPDATE_SPECTRUM,
        EQ_STARTED,
        SET_EQ_LEVEL,
        SET_AT_VOLUME,
        TURN_EQ_OFF,
        TURN_EQ_ON,
        START_RECORDING,
        STOP_RECORDING,
        UPDATE_DECIBELS,
        MESSAGE_SENT,
        UPDATE_NUM_TRIGGER_ACTIVATIONS,
        START_REC_STOP_TIMER,
        UPDATE_PULSATION,
        TRIGGER_SOUND_FLASH, UPDATE_BOOST_GAIN, EXIT_APP
    }

    public interface EventListener {
        void onEvent(AudioEvent event, int frequency, int magnitude);
    }


    public interface SpectrumListener {
        void onSpectrum(AudioEvent event, int freq, double[] decibels);
    }

    private static List<SpectrumListener> spectrumListeners = new ArrayList<>();
    /**
     * Holds the EventListener objects; notifyEvent iterates this list.
     */
    private static List<EventListener> eventListeners = new ArrayList<>();

    /**
     * spectrumListenerCount counts the EventListener objects and dataListenerCount the
     * SpectrumListener objects.
     */
    public static int spectrumListenerCount = 0;
    public static int dataListenerCount = 0;

    /**
     * With no listeners registered, this call does nothing.
     */
    public static void notifyEvent(AudioEvent event, int amplitude, int frequency){

        for(EventListener listener: eventListeners){
            listener.onEvent(event, amplitude, frequency);
        }
    }

    /**
     * Every SpectrumListener gets the same array reference, so a listener that writes into it
     * changes what later listeners see.
     */
    public static void notifySpectrum(AudioEvent event, int numDecibels, double [] data){
        for(SpectrumListener listener: spectrumListeners){
            listener.onSpectrum(event, numDecibels, data);
        }
    }

    /**
     * ArrayList keeps duplicates, so a listener added twice is called twice per notify.
     */
    public static void addEventListener(EventListener listener) {
        eventListeners.add(listener);
        spectrumListenerCount++;
    }

    public static void addSpectrumListener(SpectrumListener listener) {
        spectrumListeners.add(listener);
        dataListenerCount++;
    }

    public static void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
        spectrumListenerCount--;
    }

    public static void removeSpectrumListener(SpectrumListener listener) {
        spectrumListeners.remove(listener);
        dataListenerCount--;
    }
}
