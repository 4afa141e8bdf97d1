package com.valvirex.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.valvirex.android.R;

/**
 * Plays the ring sound for calls and also vibrates for incoming calls. The start methods request
 * transient audio focus and play the raw ring resource through a MediaPlayer created on first use.
 * stopCall cancels vibration and calls stopSound. stopSound stops and releases the player, clears
 * it so the next start creates a fresh one, and gives up audio focus.
 */
public class VibratorVolumeManager implements AudioManager.OnAudioFocusChangeListener {
	private Context mContext;
	private Vibrator vibrator;

	private AudioManager audioManager;

	private int streamType;
	private MediaPlayer mMediaPlayer;

	public VibratorVolumeManager(Context context){
		mContext=context;
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		audioManager=(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void startIncommingCall(){
		boolean hasVibraor=vibrator.hasVibrator();
		if(hasVibraor){
			// The pattern alternates off and on durations in milliseconds, starting with a 1000 ms
			// pause. A repeat index of 0 loops the whole pattern until cancel is called.
			long pattern[]={1000,2000,1000,2000,1000,2000};
			vibrator.vibrate(pattern, 0);
		}
		startSound();
	}

	public void startOutgoingCall(){
		startSound();
	}

	public void stopCall(){
		vibrator.cancel();
		stopSound();
	}

	public void startSound(){
		//获取音频焦点
		audioManager.requestAudioFocus(this, AudioManager.STREAM_RING,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		if (mMediaPlayer == null) {
			// MediaPlayer.create returns a prepared player, or null when the resource cannot be
			// loaded, which is why the next line checks for null.
			mMediaPlayer = MediaPlayer.create(mContext, R.raw.ring);
		}
		if(mMediaPlayer!=null){
			mMediaPlayer.start();
		}
	}

	public void stopSound(){
		if(mMediaPlayer!=null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// Audio focus is only given up when a player existed.
			audioManager.abandonAudioFocus(this);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
