/*
 * Drives the platform SpeechRecognizer through reflection. createSpeechRecognizer builds the
 * recognizer and registers a dynamic proxy that forwards RecognitionListener callbacks to the
 * inner MyRecognitionListener. startRecord, stopRecord and closeThread invoke startListening,
 * stopListening, cancel and destroy by name. Volume and errors go straight to the RequestListener,
 * while the first result is posted to mHandler as a message. mutex guards the rebuilding and
 * destroying of the recognizer.
 */
package com.alrobex.alrobex_sdk.voice;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.alrobex.alrobex_sdk.interfaces.RequestListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * speech录音引擎的封装，通过反射调用android.speech.SpeechRecognizer
 * 
 * 
 */
public class RecordEngineSpeechImpl implements RecordEngine {
	public static final String TAG = "RecordEngineSpeechImpl";
	public Class speechRecognizerClass;
	public Class recognitionListenerClass;
	private RequestListener recordEngineListener;
	private Object speechRecognizer;
	/**
	 * Cleared by startRecord and set by onResults or the first onError. Once it is set, onError
	 * stays silent and stopRecordSendVoice does nothing.
	 */
	private boolean isSendData = false;
	private final Object mutex = new Object();
	private Handler mHandler;
	private Context context;

	/**
	 * If either class is missing, the failure is only logged and both Class fields stay null.
	 */
	public RecordEngineSpeechImpl(final Context context, Handler handler) {
		this.mHandler = handler;
		this.context = context;
		try {
			speechRecognizerClass = Class
					.forName("android.speech.SpeechRecognizer");
			recognitionListenerClass = Class
					.forName("android.speech.RecognitionListener");
			createSpeechRecognizer();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG,
					"android.speech.SpeechRecognizer和android.speech.RecognitionListener未找到类");
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void createSpeechRecognizer() {
		try {
			// 通过反射调用SpeechRecognizer.createSpeechRecognizer(Context)
			Method createSpeechRecognizerMethod = speechRecognizerClass
					.getMethod("createSpeechRecognizer",
							new Class[] { Context.class });
			// The factory is static, so the receiver passed to invoke is ignored.
			speechRecognizer = createSpeechRecognizerMethod.invoke(
					speechRecognizerClass, context);
			Method setRecognitionListenerMethod = speechRecognizerClass
					.getMethod("setRecognitionListener",
							new Class[] { recognitionListenerClass });
			myRecognitionListener = new MyRecognitionListener();
			// 用动态代理把RecognitionListener的回调转发给MyRecognitionListener
			Object recognitionListener = Proxy.newProxyInstance(
					recognitionListenerClass.getClassLoader(),
					new Class[] { recognitionListenerClass },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method,
								Object[] args) throws Throwable {
							// Each interface method is looked up on MyRecognitionListener by name
							// and parameter types, so that class needs a matching public method
							// for every callback. Object methods such as hashCode resolve to its
							// inherited ones.
							Method newMether = MyRecognitionListener.class
									.getMethod(method.getName(),
											method.getParameterTypes());
							return newMether.invoke(myRecognitionListener, args);
						}
					});
			setRecognitionListenerMethod.invoke(speechRecognizer,
					recognitionListener);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// 听写接口
	@Override
	public void initRecord() {
		// Once closeThread has nulled the field, the condition holds and a fresh recognizer is
		// built.
		closeThread();
		if (speechRecognizer == null || !isStart()) {
			synchronized (mutex) {
				createSpeechRecognizer();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void startRecord() {
		Log.d(TAG, "听写引擎--start");
		try {
			// Reset so the coming session can report its result or error.
			isSendData = false;
			if (speechRecognizer != null && isStart()) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");// 这里使用自由识别模式
				// 调用方的包名
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
						"sr.sr");
				Method method = speechRecognizerClass.getMethod("startListening",
						new Class[] { Intent.class });
				if (method != null && speechRecognizer != null) {
					method.invoke(speechRecognizer, intent);
				}
			} else {
				// With no recognizer, or with recognition unavailable, this only rebuilds the
				// recognizer and does not start listening, so startRecord has to be called again.
				synchronized (mutex) {
					createSpeechRecognizer();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "启动Speech发生异常:" + e.getMessage(), e);
		}
	}

	@Override
	public void stopRecord() {
		Log.d(TAG, "听写引擎--sendData");
		try {
			Method method = speechRecognizerClass.getMethod("stopListening");
			method.invoke(speechRecognizer);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopRecordSendVoice() {
		// Stops only while recognition is available and nothing has been reported yet.
		if (isStart() && isStart() && !isSendData)
			stopRecord();
	}

	@Override
	public void closeThread() {
		Log.d(TAG, "听写引擎--close");
		try {
			if (speechRecognizer != null) {
				synchronized (mutex) {
					// cancel runs before destroy, both under mutex, so they cannot interleave with
					// a rebuild in initRecord or startRecord.
					Method method = speechRecognizerClass.getMethod("cancel");
					method.invoke(speechRecognizer);
					method = speechRecognizerClass.getMethod("destroy");
					method.invoke(speechRecognizer);
					speechRecognizer = null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "关闭Speech，释放资源发生异常:" + e.getMessage(), e);
		}
	}

	@Override
	public boolean isStart() {
		boolean result = false;
		try {
			// Asks the static isRecognitionAvailable whether the device offers recognition. This
			// does not track whether listening is active.
			Method method = speechRecognizerClass.getMethod(
					"isRecognitionAvailable", new Class[] { Context.class });
			Object obj = method.invoke(speechRecognizer, context);
			if (obj instanceof Boolean) {
				result = (Boolean) obj;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Without a recognizer the answer is false, whatever the device reports.
		if (speechRecognizer == null) {
			result = false;
		}
		return result;
	}

	@Override
	public int getRecordStart() {
		// With a live recognizer on a device that offers recognition this returns
		// RECORD_SEND_AND_STOP, and otherwise RECORD_STATE_START. The initial value is always
		// overwritten.
		int recordStata = RECORD_STATE_START;
		if (speechRecognizer != null && isStart()) {
			recordStata = RECORD_SEND_AND_STOP;
		} else {
			recordStata = RECORD_STATE_START;
		}
		return recordStata;
	}

	@Override
	public void setListener(RequestListener recordEngineListener) {
		this.recordEngineListener = recordEngineListener;
	}

	private MyRecognitionListener myRecognitionListener;

	/**
	 * Its public method names and parameter types mirror RecognitionListener, and the proxy relies
	 * on this to dispatch each callback.
	 */
	private class MyRecognitionListener {
		public MyRecognitionListener() {
			super();
		}

		public void onReadyForSpeech(Bundle params) {
			Log.d(TAG, "听写引擎--ready");
		}

		public void onBeginningOfSpeech() {
			Log.d(TAG, "听写引擎--beginningOfSpeech");
		}

		public void onRmsChanged(float rmsdB) {
			Log.d(TAG, "听写引擎--声音波动" + rmsdB);
			// The cast truncates toward zero, so 6.8 becomes 6 and -2.5 becomes -2.
			if (recordEngineListener != null)
				recordEngineListener.onVolumeResult((int) rmsdB);
		}

		public void onBufferReceived(byte[] buffer) {
			Log.d(TAG, "听写引擎--bufferReceived");
		}

		public void onEndOfSpeech() {
			Log.d(TAG, "听写引擎--endOfSpeech");
		}

		public void onError(int error) {
			Log.d(TAG, "听写引擎--error,code=" + error);
			// Only the first error of a session is passed on. Codes 1 to 9 get a fixed message,
			// and any other code sets the flag but reports nothing.
			if (!isSendData) {
				isSendData = true;
				if (recordEngineListener != null) {
					switch (error) {
						case 1:
							recordEngineListener.onError(error,
									"网络连接超时");
							break;
						case 2:
							recordEngineListener.onError(error,
									"网络错误");
							break;
						case 3:
							recordEngineListener.onError(error,
									"语音采集错误");
							break;
						case 4:
							recordEngineListener.onError(error, "识别失败");
							break;
						case 5:
							recordEngineListener.onError(error, "识别失败");
							break;
						case 6:
							recordEngineListener.onError(error,
									"没有任何语音输入");
							break;
						case 7:
							recordEngineListener.onError(error,
									"没有识别成功");
							break;
						case 8:
							recordEngineListener.onError(error,
									"识别服务忙，请稍后再试");
							break;
						case 9:
							recordEngineListener.onError(error,
									"没有语音采集的权限");
							break;
						default:
							break;
					}
				}
			}
		}

		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "听写引擎--event");
		}

		public void onPartialResults(Bundle partialResults) {
			Log.d(TAG, "听写引擎--PartialResults");
		}

		public void onResults(Bundle results) {
			Log.d(TAG, "听写引擎--results");
			// Set even when nothing is reported, which silences later errors in this session.
			isSendData = true;
			List<String> result = results
					.getStringArrayList("results_recognition");
			// Only the first entry is sent, with code 100, to mHandler rather than
			// recordEngineListener, yet a listener must be set for anything to be sent.
			if (recordEngineListener != null && result != null
					&& result.size() > 0) {
				Message msgResult = new Message();
				msgResult.what = AlrobexHelper.MSG_RECOGNIZE_RESULT;
				Bundle data = new Bundle();
				data.putInt("code", 100);
				data.putString("result", result.get(0));
				msgResult.setData(data);
				mHandler.sendMessage(msgResult);
			}
			Log.d(TAG, "听写引擎--results:" + result);
		}

	}
}
