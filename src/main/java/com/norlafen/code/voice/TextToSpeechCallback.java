package com.norlafen.code.voice;

/**
 * Progress of one text handed to {@link Speech#say}. The methods are called on the engine's
 * callback thread (or the caller's thread when the text is refused at once).
 */
public interface TextToSpeechCallback {

    /** The engine started speaking the text. */
    void onStart();

    /** The whole text was spoken. */
    void onCompleted();

    /** The text could not be spoken (engine not available, stopped or failed). */
    void onError();
}
