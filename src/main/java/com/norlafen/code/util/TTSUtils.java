/*
 * Speaks text aloud through a shared Speech wrapper, but only when the logged-in account has voice
 * enabled, and turns a weight record into a spoken sentence in the user's chosen weight unit. A
 * single lazily created instance is shared, and it also acts as the engine's init listener.
 * speakWeight builds the text and then goes through speak, so the same account check applies to
 * weight readouts.
 */
package com.norlafen.code.util;

import android.content.Context;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizer;
import com.norlafen.code.MyAplication;
import com.norlafen.code.R;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.voice.Logger;
import com.norlafen.code.voice.Speech;
import com.norlafen.code.voice.TextToSpeechCallback;
import com.norlafen.mode.WeightEntity;

public class TTSUtils implements TextToSpeech.OnInitListener{
    private final static String SPEECH_FEMALE_MODEL_NAME = "bd_etts_common_speech_f7.dat";
    private final static String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private SpeechSynthesizer mSpeechSynthesizer;

    private final static String APPID = "YOUR_APP_ID";
    private final static String APIKEY = "YOUR_API_KEY";
    private final static String SECRETKEY = "YOUR_SECRET_KEY";
    private final static String TAG = "TTSUtils";

    /**
     * volatile makes sure other threads never see a partly built instance during the
     * double-checked locking in getInstance.
     */
    private volatile static  TTSUtils instance;

    private TTSUtils() {
    }

    public static TTSUtils getInstance() {
        if(instance == null){
            synchronized (TTSUtils.class){
                if (instance == null){
                    instance = new TTSUtils();
                }
            }
        }
        return instance;
    }
    //sdcard目录下的离线资源存储根目录
    private static final String SAMPLE_DIR =   Environment.getExternalStorageDirectory().getAbsolutePath() + "/baiduTTS/";

    /**
     * Passes this object as the init listener, so the engine's start-up status comes back through
     * onInit.
     */
    public void init(Context mCotext) {
        Speech.init(mCotext, mCotext.getPackageName(), this);
    }

    /**
     * 语音播放
     * @param text 播放内容
     */
    public void speak(String text){
        // Any exception from the account lookup or the speech call is printed and swallowed, so
        // callers of speak never see it.
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Context mContext = MyAplication.context;
            DataEngine energe = DataEngine.getInstance(mContext);
            // The voice setting is read per account id each time; when it is false the text is
            // dropped silently.
            boolean voiceState = energe.getVoiceState(energe.getAccount().getId());
            if (voiceState){
                // If no Speech instance exists yet, one is created with the application context
                // before speaking.
                if (Speech.getInstance() == null){
                    init(mContext);
                }
                // The text is trimmed before speaking; the callbacks only log progress and do no
                // retry or cleanup.
                Speech.getInstance().say(text.trim(), new TextToSpeechCallback() {
                            @Override
                            public void onStart() {
                                Logger.info(TAG, "onStart");
                            }

                            @Override
                            public void onCompleted() {
                                Logger.info(TAG, "onCompleted");
                            }

                            @Override
                            public void onError() {
                                Logger.info(TAG, "onError");
                            }

                        }
                );
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onInit(int status) {
        // The start-up status is only logged; a failed start does not block later speak calls.
        switch (status) {
            case TextToSpeech.SUCCESS:
                Logger.info(TAG, "TextToSpeech engine successfully started");
                break;
            case TextToSpeech.ERROR:
                Logger.error(TAG, "Error while initializing TextToSpeech engine!");
                break;
            default:
                Logger.error(TAG, "Unknown TextToSpeech status: " + status);
                break;
        }

    }

    /**
     * 停止播放
     */
    public void stopVoice(){
      // This shuts the engine down rather than pausing it; a later speak calls init again only
      // when Speech.getInstance() returns null.
      if (Speech.getInstance() != null){
          Speech.getInstance().shutdown();
      }
    }

    /**
     * 播放体重信息
     */
    public void speakWeight(WeightEntity weightEntity){
        Context context = MyAplication.context;

        if (weightEntity == null) {
            return;
        }
        String voiceText = "";
        // For stones the converted value is expected as "stones:pounds", e.g. "11:4.5" gives arg0
        // = 11 and arg1 = 4.5; any other shape leaves both at zero.
        if(StandardUtil.getInstance(context).getWeightExchangeUnit() == R.string.st) {
            String weightString = StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty());
            String[] strArr = weightString.split(":");
            int arg0 = 0;
            float arg1 = 0;
            if(strArr.length == 2) {
                arg0 = Integer.parseInt(strArr[0]);
                arg1 = Float.parseFloat(strArr[1]);
            }
            voiceText = context.getString(R.string.default_voice_string)+ arg0 + context.getString(R.string.stalias) + arg1 + context.getString(R.string.pounds);
        } else {
             // Other units append the converted value as returned, followed by the text of the
             // unit's string resource.
             voiceText = context.getString(R.string.default_voice_string)+ StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty()) + context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        }
        LogUtil.i(TAG,"voiceText:"+voiceText);
        // Goes through speak, so the voice setting and empty-text checks also apply here.
        speak(voiceText);
    }
}
