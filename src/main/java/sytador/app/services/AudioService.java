package sytador.app.services;

/**
 * Holds the audio state that the views share.
 */
public class AudioService {

    /**
     * The highest spectrum value expected; SpectrumView scales its plot to it.
     */
    public static double spectrumPeak;
}
