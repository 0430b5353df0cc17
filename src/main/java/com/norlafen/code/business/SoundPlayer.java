/*
 * Plays one sound from the app's assets through a MediaPlayer prepared once in the constructor and
 * reusable until release.
 */
package com.norlafen.code.business;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer {

	private MediaPlayer mp;
	private AudioManager am;
	public SoundPlayer(Context context, String soundName) {
		try {
			mp = new MediaPlayer();
			am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// The asset is read through a descriptor with offset and length; the descriptor is
			// closed after setDataSource.
			AssetFileDescriptor fileDesc = context.getAssets().openFd(
					soundName);
			mp.setDataSource(fileDesc.getFileDescriptor(),
					fileDesc.getStartOffset(), fileDesc.getDeclaredLength());
			fileDesc.close();
			// Set Audio Stream Type
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Prepared synchronously; on IOException the stack trace is printed and the player
			// stays unprepared.
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void play() {
		// A call while the sound is playing is ignored rather than restarting it.
		if (!mp.isPlaying()) {
			mp.start();
		}
	}

	public void release() {
		if (mp != null) {
			mp.stop();
			mp.release();
			// mp is set to null, so a second release does nothing.
			mp = null;
		}
	}

	public MediaPlayer getMp() {
		return mp;
	}
}
