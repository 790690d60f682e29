/*
 * Decodes Speex frames into 16-bit mono PCM and plays them through a streaming AudioTrack built
 * once in the constructor. Each playAudio call starts a new thread that takes the instance lock,
 * stores the data in mPlayData and calls run, so concurrent calls play one after another. run
 * splits the data into length-prefixed frames and decodes them into one buffer. It writes that
 * buffer between play and stop, then posts MSG_PLAY_END from a finally block.
 */
package com.alrobex.alrobex_sdk.voice;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.incesoft.robotspeech.codec.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PlayAudioThread implements Runnable {
	/**
	 * Sample rate used by the two-argument constructor.
	 */
	private static int PLAYERRATE = 8000;

	// 音频播放
	private AudioTrack mAudioPlayer = null;
	private byte[] mPlayData = null;
	private SpeexDecoder mDecoder = null;
	private boolean play = false;
	private int _rate = PLAYERRATE;
	private Handler handler;

	public PlayAudioThread(SpeexDecoder decoder, int rate, Handler handle) {
		this.handler = handle;
		mDecoder = decoder;
		_rate = rate;
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(_rate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, _rate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);
	}
	
	
	public PlayAudioThread(SpeexDecoder decoder, Handler mHandler) {
		this.handler = mHandler;
		mDecoder = decoder;
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(_rate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, _rate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);
	}
	
	

	public void playAudio(byte[] pcmData) {
		// Null or empty input starts no thread and posts no end message.
		if ((pcmData != null) && (pcmData.length > 0)) {
			final byte[] data = pcmData;

			// Every thread shares the same AudioTrack, so each one plays its own data in turn.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (PlayAudioThread.this) {
						mPlayData = data;
						PlayAudioThread.this.run();
					}
				}
			}).start();
		}
	}

	public void stopPlayAudio() {
		play = false;
		if ((mAudioPlayer != null)
				&& (mAudioPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)) {
			mAudioPlayer.stop();
		}
	}

	/**
	 * Plays raw PCM on the calling thread with no decoding, no instance lock and no end message.
	 */
	public void playPCM(byte[] voiceData) {
		// 播放数据
		mAudioPlayer.play();
		mAudioPlayer.write(voiceData, 0, voiceData.length);
		mAudioPlayer.stop();// 停止播放
	}

	@SuppressWarnings("boxing")
	@Override
	public void run() {
		try {
			// run sets this flag but never clears it; only stopPlayAudio and setPlay do.
			play = true;

			ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

			// 解码数据
			// 去数据头
			for (int i = 0, len = 0; i < mPlayData.length; i += len + 1) {
				len = mPlayData[i];
				byte[] pcmData = mDecoder.decode(mPlayData, i + 1, len);
				out.write(pcmData);
			}
			out.flush();
			byte encodeData[] = out.toByteArray();

			// 播放数据
			if ((encodeData != null) && (encodeData.length > 0)) {
				mAudioPlayer.play();
				mAudioPlayer.write(encodeData, 0, encodeData.length);
				mAudioPlayer.stop();// 停止播放
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			
			// Sent from finally, so the handler gets the end message even when an IOException was
			// caught.
			Message msg = new Message();
			msg.what = AlrobexHelper.MSG_PLAY_END;
			handler.sendMessage(msg);
		}
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
