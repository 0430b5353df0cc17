/*
 * Loops the device's default ringtone while the service runs: onCreate starts playback, onDestroy
 * stops and releases the player, and binding returns no binder.
 */
package com.norlafen.btcontrol.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 *自定义后台服务
 */
public class MusicService extends CommonService {

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        //创建音频播放
        player = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE));
        // MediaPlayer.create returns null when the ringtone cannot be prepared; the service then
        // runs without sound.
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null){
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
