/*
 * Captures 16-bit mono microphone audio on a worker thread and delivers it to an
 * AudioRecordEngineListener through a Handler. startRecord ends any earlier session, then starts a
 * thread that opens an AudioRecord and loops reading chunks. It posts a copy of each chunk as a
 * message, so listener callbacks run on the Handler's thread rather than the capture thread. The
 * flags _isStart and _isQuit are shared with that thread: the first gates delivery and the second
 * ends the loop. stopRecord joins the thread before it releases the recorder.
 */
package com.alrobex.alrobex_sdk.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.alrobex.alrobex_sdk.platform.SDKConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecordEngine {
	private AudioRecord _record;
	private Thread _recordThread;
	private AudioRecordEngineListener _listener = null;
	private AtomicBoolean _isStart = new AtomicBoolean();
	private AtomicBoolean _isQuit = new AtomicBoolean();
	private int _bufSize = 1920;

	public AudioRecordEngine(AudioRecordEngineListener listener) {
		_listener = listener;
		_isStart.set(false);
		_isQuit.set(false);
	}

	final private int MSG_ON_BASE = -1;
	final private int MSG_ON_START = MSG_ON_BASE + 1;
	final private int MSG_ON_STOP = MSG_ON_BASE + 2;
	final private int MSG_ON_AUDIO_DATA = MSG_ON_BASE + 3;
	final private int MSG_ON_ERROR = MSG_ON_BASE + 4;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the engine, so the
	 * engine must be created on a thread that has a Looper, and every listener callback runs
	 * there.
	 */
	private final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_ON_START:
					if (_listener != null) {
						_listener.onStartRecord();
					}
					break;
				case MSG_ON_STOP:
					if (_listener != null) {
						_listener.onStopRecord();
					}
					break;
				case MSG_ON_AUDIO_DATA:
					if (_listener != null) {
						Bundle bundle = msg.getData();
						byte[] buf = bundle.getByteArray("data");
						int length = bundle.getInt("length");
						// Checked again here because audio messages posted just before a stop can
						// still be dispatched.
						if (_isStart.get()) {
							_listener.onAudioData(buf, length);
						}
					}
					break;
				case MSG_ON_ERROR:
					if (_listener != null) {
						_listener.onError();
					}
					break;
			}
		}
	};

	public void startRecord() {

		// first stop
		stopRecord();

		_isStart.set(true);
		_isQuit.set(false);
		_recordThread = new Thread() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

				_bufSize = AudioRecord.getMinBufferSize(SDKConfig.VOICE_SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// Example: a reported minimum of 12800 bytes becomes 8192, while 3840 is kept as
				// it is.
				_bufSize = _bufSize > 8192 ? 8192 : _bufSize;
				byte[] buffer = new byte[_bufSize];
				if (_record == null)
					_record = new AudioRecord(
							MediaRecorder.AudioSource.MIC,
							SDKConfig.VOICE_SAMPLE_RATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							_bufSize);
				// Leaves the recorder stopped, so the loop below goes through startRecording and
				// reports onStartRecord.
				if (_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					_record.stop();
				}
				while (!_isQuit.get()) {
					if (_isStart.get()) {
						if (_record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
							try {
								_record.startRecording();
							} catch (IllegalStateException e) {
								// The thread exits here without clearing _isStart, so a later
								// stopRecord still joins it and posts a stop event.
								_record.release();
								_record = null;
								synchronized (_handler) {
									_handler.sendEmptyMessage(MSG_ON_ERROR);
								}
								return;
							}
							synchronized (_handler) {
								_handler.sendEmptyMessage(MSG_ON_START);
							}
						} else if (_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							int bufferReadResult = _record.read(buffer, 0,
									_bufSize);
							if (bufferReadResult > 0 && _isStart.get()) {
								// The read buffer is reused on the next pass, so each message
								// carries its own copy.
								byte[] curBuffer = buffer.clone();
								Bundle bundle = new Bundle();
								bundle.putByteArray("data", curBuffer);
								bundle.putInt("length", bufferReadResult);

								Message msg = new Message();
								msg.what = MSG_ON_AUDIO_DATA;
								msg.setData(bundle);
								synchronized (_handler) {
									if (_isStart.get())
										_handler.sendMessage(msg);
								}
							}
						}
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		_recordThread.start();
	}

	public void stopRecord() {
		// Does nothing unless _isStart is set, so the call at the top of startRecord is harmless
		// when no session exists.
		if (_isStart.get()) {
			_isStart.set(false);
			_isQuit.set(true);

			try {
				// Joining first ensures the capture thread no longer uses _record when it is
				// stopped and released.
				_recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			synchronized (_handler) {
				if (_record != null) {
					_record.stop();
					_record.release();
					_record = null;
				}
				Message msg = new Message();
				msg.what = MSG_ON_STOP;
				// Pending audio messages are discarded and the stop message goes to the front, so
				// onStopRecord arrives before anything else still queued.
				_handler.removeMessages(MSG_ON_AUDIO_DATA);
				_handler.sendMessageAtFrontOfQueue(msg);
			}

			_recordThread = null;
		}
	}
}
