/*
 * Reads text aloud through one shared speech synthesizer, including spoken weight readings. On
 * first use, init copies the two offline model files from the app's assets into a folder on
 * external storage unless they are already there. It then configures the synthesizer with those
 * file paths, the credentials and a mixed online/offline mode. speak runs init lazily when no
 * synthesizer is held, while pause, resume and stop expect it to have run already. speakWeight
 * builds a sentence from a WeightEntity in the user's chosen unit and hands it to speak.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.solbevio.code.MyAplication;
import com.solbevio.code.R;
import com.solbevio.mode.WeightEntity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TTSUtils implements SpeechSynthesizerListener {

    private static final String TAG = "TTSUtils";
    // 合成引擎
    private SpeechSynthesizer mSpeechSynthesizer;
    //应用apikey和密钥
    private static final String APPID = "YOUR_APP_ID";
    private static final String APIKEY = "YOUR_API_KEY";
    private static final String SECRETKEY = "YOUR_SECRET_KEY";
    // 模型文件存放目录 (离线引擎使用)
    private static final String SAMPLE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baiduTTS/";
    //离线模型文件
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_common_speech_f7.dat";

    //单例
    private static volatile TTSUtils instance;
    private TTSUtils() {}
    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists. The volatile field makes sure other threads see a fully constructed object.
     */
    public static TTSUtils getInstance() {
        if (instance == null) {
            synchronized (TTSUtils.class) {
                if (instance == null) {
                    instance = new TTSUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Can run more than once: model files already on disk are not copied again, but every call
     * sets the listener and parameters again and calls initTts again.
     */
    public void init(){
        Context context = MyAplication.context;
        // 创建目录
        File file = new File(SAMPLE_DIR);
        // The folder must exist before the copy opens a FileOutputStream inside it.
        if (!file.exists()) {
            file.mkdirs();
        }

        // 将语音模型文件拷贝到本地地址
        if (!new File(SAMPLE_DIR + TEXT_MODEL_NAME).exists()) {
            copyAssetsFile2SDCard(context, TEXT_MODEL_NAME, SAMPLE_DIR + TEXT_MODEL_NAME);
        }
        if (!new File(SAMPLE_DIR + SPEECH_FEMALE_MODEL_NAME).exists()) {
            copyAssetsFile2SDCard(context, SPEECH_FEMALE_MODEL_NAME, SAMPLE_DIR + SPEECH_FEMALE_MODEL_NAME);
        }

        // The engine comes from the SDK's own getInstance, so this class stores the engine it
        // returns rather than building one.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        //设置当前程序的Context
        mSpeechSynthesizer.setContext(context);
        // 设置合成的监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        //设置apikey
        mSpeechSynthesizer.setApiKey(APIKEY, SECRETKEY);
        //设置appid
        mSpeechSynthesizer.setAppId(APPID);
        // 文本模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, SAMPLE_DIR + TEXT_MODEL_NAME);
        // 声学模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, SAMPLE_DIR + SPEECH_FEMALE_MODEL_NAME);
        // 发音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置混合模式策略
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        //以混合模式初始化合成引擎
        mSpeechSynthesizer.initTts(TtsMode.MIX);
    }

    /**
     * 合成并播放文本
     * @param text
     */
    public void speak(String text){
        // Only speak initializes lazily. Calling pause, resume or stop before the first speak or
        // init finds the field still null.
        if(mSpeechSynthesizer == null){
            init();
        }
        mSpeechSynthesizer.speak(text);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        mSpeechSynthesizer.pause();
    }

    /**
     * 继续播放
     */
    public void resume() {
        mSpeechSynthesizer.resume();
    }

    /**
     * 停止合成
     */
    public void stop() {
        mSpeechSynthesizer.stop();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Guarded so that calling release before any init does nothing. The field keeps its
        // reference afterwards.
        if (mSpeechSynthesizer != null){
            mSpeechSynthesizer.release();
        }
    }

    /**
     * 将assets中的资源文件拷贝到SD卡中使用
     *
     * @param context 从context中获取assets
     */
    public static void copyAssetsFile2SDCard(Context context, String assetsFileName, String outFileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetsFileName);
            fos = new FileOutputStream(new File(outFileName));
            byte[] buffer = new byte[1024];
            int size = 0;
            // read returns -1 at end of stream, and only the count it returns is written, because
            // the last chunk is usually short. For example, a 2500-byte asset is written as 1024,
            // 1024 and 452 bytes.
            while ((size = is.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, size);
            }
            fos.flush();
            // These closes run only on success. If an IOException occurs first, the catch block
            // closes both streams with closeQuietly.
            is.close();
            fos.close();
        } catch (IOException e) {
            // A failed copy is logged and the partial file is removed, so a later init copies it
            // again.
            Log.e(TAG, "copyAssetsFile2SDCard: " + e.toString() );
            closeQuietly(is);
            closeQuietly(fos);
            new File(outFileName).delete();
        }
    }

    /**
     * Closes while swallowing IOException, so the cleanup in the catch block still goes on to
     * delete the partial file.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {

    }

    public void speakWeight(Context context, String weightName, WeightEntity weightEntity){
        StandardUtil standardTool = StandardUtil.getInstance(context);
        String weight = "";
        // In stones mode the converted value comes back as a stone part and a pound part. For
        // example, "12:3.5" is spoken as the name, the voice prefix, 12, the stone label, 3.5 and
        // the pounds label.
        if (standardTool.getWeightExchangeUnit() == R.string.st){
            String stLbsWeights = StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(),
                    weightEntity.getScaleweight(), weightEntity.getScaleproperty());
            // 英石与磅以":"分隔
            String[] stlb = stLbsWeights.split(":");
            int st = 0;
            float lbs = 0.0F;
            // When the value does not split into exactly two parts, the defaults of 0 stones and
            // 0.0 pounds are spoken. A whole pound value such as 3 is printed as "3.0" because lbs
            // is a float.
            if (stlb.length == 2){
                st = Integer.parseInt(stlb[0]);
                lbs = Float.parseFloat(stlb[1]);
            }
            weight = weightName + context.getString(R.string.default_voice_string) + st + context.getString(R.string.stalias) +
                    lbs + context.getString(R.string.pounds);
        }else {
            // In every other unit, the converted value string is spoken as returned, followed by
            // the text of the unit's string resource.
            weight = weightName + context.getString(R.string.default_voice_string) +
                    StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(),
                            weightEntity.getScaleweight(), weightEntity.getScaleproperty()) +
                    context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        }
        // Goes through speak, so a weight announcement can also trigger the lazy init.
        speak(weight);
    }
}
