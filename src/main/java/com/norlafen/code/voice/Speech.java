package com.norlafen.code.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Thin wrapper over Android's {@link TextToSpeech}: one engine for the whole app.
 *
 * init creates the engine (in the language of the app's configuration); texts handed to say
 * before the engine reports its start are kept and spoken, in order, once it reports SUCCESS, or
 * reported as errors if it fails. getInstance returns null before init and again after shutdown,
 * so the next init starts a new engine.
 */
public class Speech {

    private static final String TAG = "Speech";

    private static final int STATE_STARTING = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_SHUTDOWN = 3;

    private static Speech instance;

    private final String callingPackage;
    private final TextToSpeech.OnInitListener initListener;
    private final Locale locale;
    private TextToSpeech textToSpeech;

    /** Texts said before the engine started, in order. */
    private final List<String> pendingTexts = new ArrayList<>();
    private final List<TextToSpeechCallback> pendingCallbacks = new ArrayList<>();
    /** Callbacks of the texts handed to the engine, by utterance id. */
    private final Map<String, TextToSpeechCallback> callbacks = new HashMap<>();
    private int state = STATE_STARTING;
    private int utteranceCount;

    /**
     * Starts the engine unless one is already running; listener receives the engine's start
     * status. callingPackage names the caller and prefixes the utterance ids.
     */
    public static synchronized Speech init(Context context, String callingPackage, TextToSpeech.OnInitListener listener) {
        if (instance == null) {
            instance = new Speech(context.getApplicationContext(), callingPackage, listener);
        }
        return instance;
    }

    /**
     * The running wrapper, or null before init and after shutdown.
     */
    public static synchronized Speech getInstance() {
        return instance;
    }

    private Speech(Context context, String callingPackage, TextToSpeech.OnInitListener listener) {
        this.callingPackage = callingPackage;
        this.initListener = listener;
        this.locale = context.getResources().getConfiguration().locale;
        TextToSpeech tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                TextToSpeechCallback callback;
                synchronized (Speech.this) {
                    callback = callbacks.get(utteranceId);
                }
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                TextToSpeechCallback callback = removeCallback(utteranceId);
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(String utteranceId) {
                TextToSpeechCallback callback = removeCallback(utteranceId);
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                // stopped or flushed before it was spoken to the end
                TextToSpeechCallback callback = removeCallback(utteranceId);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        synchronized (this) {
            textToSpeech = tts;
        }
    }

    /**
     * Speaks message after the texts already queued. Before the engine has started the text is
     * kept until it does; if the engine failed or was shut down, callback.onError is called.
     */
    public void say(String message, TextToSpeechCallback callback) {
        int current;
        synchronized (this) {
            current = state;
            if (current == STATE_STARTING) {
                pendingTexts.add(message);
                pendingCallbacks.add(callback);
                return;
            }
        }
        if (current == STATE_READY) {
            speakNow(message, callback);
        } else {
            Logger.error(TAG, "TextToSpeech engine not available, text dropped");
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Stops speaking, releases the engine and clears the instance; texts still waiting for the
     * engine are reported as errors.
     */
    public void shutdown() {
        synchronized (Speech.class) {
            if (instance == this) {
                instance = null;
            }
        }
        List<TextToSpeechCallback> dropped;
        TextToSpeech tts;
        synchronized (this) {
            state = STATE_SHUTDOWN;
            dropped = new ArrayList<>(pendingCallbacks);
            pendingTexts.clear();
            pendingCallbacks.clear();
            tts = textToSpeech;
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        for (TextToSpeechCallback callback : dropped) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    private void onEngineInit(int status) {
        List<String> texts;
        List<TextToSpeechCallback> textCallbacks;
        synchronized (this) {
            if (state != STATE_STARTING) {
                return;
            }
            state = status == TextToSpeech.SUCCESS ? STATE_READY : STATE_FAILED;
            texts = new ArrayList<>(pendingTexts);
            textCallbacks = new ArrayList<>(pendingCallbacks);
            pendingTexts.clear();
            pendingCallbacks.clear();
        }
        if (status == TextToSpeech.SUCCESS) {
            setLanguage();
        }
        if (initListener != null) {
            initListener.onInit(status);
        }
        for (int i = 0; i < texts.size(); i++) {
            if (status == TextToSpeech.SUCCESS) {
                speakNow(texts.get(i), textCallbacks.get(i));
            } else if (textCallbacks.get(i) != null) {
                textCallbacks.get(i).onError();
            }
        }
    }

    private void setLanguage() {
        TextToSpeech tts;
        synchronized (this) {
            tts = textToSpeech;
        }
        if (tts == null || locale == null) {
            return;
        }
        int result = tts.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Logger.error(TAG, "Language not supported by the TextToSpeech engine: " + locale);
        }
    }

    private void speakNow(String message, TextToSpeechCallback callback) {
        String utteranceId;
        TextToSpeech tts;
        synchronized (this) {
            utteranceId = callingPackage + "." + (++utteranceCount);
            if (callback != null) {
                callbacks.put(utteranceId, callback);
            }
            tts = textToSpeech;
        }
        int result = tts == null ? TextToSpeech.ERROR
                : tts.speak(message, TextToSpeech.QUEUE_ADD, null, utteranceId);
        if (result != TextToSpeech.SUCCESS) {
            Logger.error(TAG, "TextToSpeech refused the text: " + result);
            TextToSpeechCallback refused = removeCallback(utteranceId);
            if (refused != null) {
                refused.onError();
            }
        }
    }

    private synchronized TextToSpeechCallback removeCallback(String utteranceId) {
        return callbacks.remove(utteranceId);
    }
}
