/*
 * Holds the SDK's workers and hands their results to one RequestListener on the main looper. Each
 * recording is a Turn: startRecord opens its upload, the upload's callback starts a RecordThread
 * that streams into it, and the recognised text is passed to the semantic request. Messages from
 * the semantic, speech and player workers go through mHandler, while a turn's own messages go
 * through the turn, which drops them once cannelRecord or a new startRecord has replaced it.
 * startRecord, stopRecord, cannelRecord and netCallBack lock the helper, so a turn's recorder is
 * set and read under one lock.
 */
package com.alrobex.alrobex_sdk.platform;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alrobex.alrobex_sdk.interfaces.INetConnCallback;
import com.alrobex.alrobex_sdk.interfaces.RequestListener;
import com.alrobex.alrobex_sdk.network.SemanticAnalyseRequest;
import com.alrobex.alrobex_sdk.network.TextToSpeechRequest;
import com.alrobex.alrobex_sdk.network.VoiceRecognizeRequest;
import com.alrobex.alrobex_sdk.voice.PlayAudioThread;
import com.alrobex.alrobex_sdk.voice.RecordThread;
import com.incesoft.robotspeech.codec.speex.SpeexDecoder;
import com.incesoft.robotspeech.codec.speex.SpeexEncoder;

/**
 * SDK入口: builds the SDK's workers and turns their Handler messages into RequestListener calls,
 * on the main looper.
 *
 * The cloud engine streams the microphone, Speex-encoded, to the recognize server while
 * recording; the recognised text goes on to the semantic server.
 */
public class AlrobexHelper {

	/**
	 * Values of Message.what sent by the workers; onMessage picks the listener call from them.
	 */
	public static final int MSG_RECOGNIZE_RESULT = 1000;
	public static final int MSG_SEMANTIC_RESULT = 1001;
	public static final int MSG_TTS_RESULT = 1002;
	public static final int MSG_RECORD_END = 10000;
	public static final int MSG_VOLUME = 10001;
	public static final int MSG_PLAY_END = 10006;
	public static final int MSG_RECOGNIZE_ERROR = 10007;

	/**
	 * A shared singleton: the platform and the session id set here are seen by everything else
	 * that reads SDKConfig.
	 */
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	private RequestListener mListener;
	private String mRecognizeServer;
	private SemanticAnalyseRequest mSemanticRequest;
	private TextToSpeechRequest mTTSRequest;
	private PlayAudioThread mPlayer;
	// 当前识别轮次
	private Turn mTurn;
	/**
	 * Has no turn, so onMessage gets null for its messages; only the worker codes that do not read
	 * the turn are expected here.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onMessage(null, msg);
		}
	};

	/**
	 * Only the cloud engine (SDKConfig.CLOUD_ENGINE) is joined here.
	 */
	public AlrobexHelper(Context context, String engineType) {
	}

	public void setPlatform(String platform) {
		sdkConfig.setPlatform(platform);
	}

	/**
	 * @param url 识别服务器地址, to which the requests add /recog
	 */
	public void setRecognizeServer(String url, String format, boolean flag) {
		// Only the url is kept, and it is read when a Turn is built, so it affects the next
		// startRecord and not the current turn.
		mRecognizeServer = url;
	}

	public void setSemanticServer(String url, String format) {
		// The request posts its answer to mHandler as MSG_SEMANTIC_RESULT; startSemanticParse
		// needs this call first.
		mSemanticRequest = new SemanticAnalyseRequest(url, format, mHandler);
	}

	public void setTTSServer(String url) {
		mTTSRequest = new TextToSpeechRequest(url, mHandler);
		// The player decodes Speex audio and posts MSG_PLAY_END to mHandler when it is done.
		mPlayer = new PlayAudioThread(new SpeexDecoder(), mHandler);
	}

	public void setListener(RequestListener listener) {
		mListener = listener;
	}

	/**
	 * 开始录音: a new turn replaces an unfinished one. Recording starts once the upload is open.
	 */
	public synchronized void startRecord() {
		// Cancelling first drops any earlier turn, so its late messages are ignored and its
		// recorder is stopped.
		cannelRecord();
		mTurn = new Turn();
		// Only the upload opens here; the recorder is started later in netCallBack.
		mTurn.request.startRequest();
	}

	/**
	 * 停止录音: the end of capture then closes the upload and the server answers.
	 */
	public synchronized void stopRecord() {
		if (mTurn != null) {
			if (mTurn.recorder != null) {
				// Stopping capture makes the recorder finish, and its MSG_RECORD_END closes the
				// upload.
				mTurn.recorder.setRecordState(false);
			} else {
				// The recorder does not exist yet, so the flag makes netCallBack start it already
				// stopped.
				mTurn.stopped = true;
			}
		}
	}

	/**
	 * 取消录音: drops the turn, its results and the answers still on their way.
	 */
	public synchronized void cannelRecord() {
		// Each cancel moves SDKConfig to a new session id, even when no turn is running.
		sdkConfig.getNextSessionID();
		if (mTurn != null) {
			mTurn.drop();
			mTurn = null;
		}
		if (mTTSRequest != null) {
			mTTSRequest.setAllStop(true);
		}
		if (mPlayer != null) {
			mPlayer.stopPlayAudio();
		}
	}

	public synchronized void exitAll() {
		cannelRecord();
		mListener = null;
		// With the listener null, onMessage returns at once, and the helper's queue is emptied; a
		// dropped turn ignores its own messages by itself.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void startSemanticParse(String text) {
		mSemanticRequest.sendRequest(text);
	}

	private void onMessage(Turn turn, Message msg) {
		if (mListener == null) {
			return;
		}
		Bundle data = msg.getData();
		int code = data.getInt("code");
		String result = data.getString("result");
		switch (msg.what) {
		case MSG_RECORD_END:
			// The turn's upload is closed when capture ends, so the server can send its answer.
			turn.request.stopRecord();
			mListener.onStopRecord();
			break;
		case MSG_VOLUME:
			mListener.onVolumeResult((Integer) msg.obj);
			break;
		case MSG_RECOGNIZE_RESULT:
			// The recognised text goes to the semantic server before the listener hears it; the
			// semantic answer comes later through mHandler.
			startSemanticParse(result);
			mListener.onRecognizeResult(code, result);
			break;
		case MSG_RECOGNIZE_ERROR:
			// Under the helper lock because netCallBack sets recorder from another thread.
			synchronized (this) {
				if (turn.recorder != null) {
					turn.recorder.stopAll();
				}
			}
			mListener.onError(code, result);
			break;
		case MSG_SEMANTIC_RESULT:
			mListener.onSemanticResult(code, result);
			break;
		case MSG_TTS_RESULT:
			byte[] voice = data.getByteArray("voice");
			mListener.onTextToSpeechResult(code, voice);
			// The listener always gets the speech result first; an empty or missing voice is also
			// reported as an error and nothing is played.
			if (voice != null && voice.length > 0) {
				mPlayer.playAudio(voice);
			} else {
				mListener.onError(code, result);
			}
			break;
		case MSG_PLAY_END:
			mListener.onTTSEnd();
			break;
		default:
			break;
		}
	}

	/**
	 * 一轮识别: its upload, its recorder and its own Handler, so that what a dropped turn still
	 * sends is ignored.
	 */
	private class Turn extends Handler implements INetConnCallback {
		final VoiceRecognizeRequest request;
		/**
		 * Null until the upload is open; set in netCallBack under the helper lock.
		 */
		RecordThread recorder;
		// stopRecord came before the upload was open
		boolean stopped;
		boolean dropped;

		/**
		 * Bound to the main looper, so the turn's messages are handled on the same thread as
		 * mHandler's.
		 */
		Turn() {
			super(Looper.getMainLooper());
			request = new VoiceRecognizeRequest(mRecognizeServer, this);
			request.setNetConnCallback(this);
		}

		@Override
		public void netCallBack(boolean netConn) {
			synchronized (AlrobexHelper.this) {
				// A turn dropped before its upload opened starts no recorder.
				if (dropped) {
					return;
				}
				recorder = new RecordThread(new SpeexEncoder(), this);
				recorder.setmOutputStream(request);
				// The recorder starts stopped when stopRecord came first, so it ends at once and
				// sends MSG_RECORD_END.
				recorder.setRecordState(!stopped);
				new Thread(recorder).start();
			}
			// onStartRecord is posted to the main looper, and dropped is checked again there,
			// since the turn may be dropped before the post runs.
			post(new Runnable() {
				@Override
				public void run() {
					if (!dropped && mListener != null) {
						mListener.onStartRecord();
					}
				}
			});
		}

		void drop() {
			// Set before the recorder is stopped, so anything the recorder still sends is ignored
			// by handleMessage.
			dropped = true;
			if (recorder != null) {
				recorder.stopAll();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			if (!dropped) {
				onMessage(this, msg);
			}
		}
	}
}
