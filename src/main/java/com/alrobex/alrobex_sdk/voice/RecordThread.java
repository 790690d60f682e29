/*
 * Captures microphone PCM on its own thread and splits each read into 640-byte frames. For each
 * frame it derives a volume level for the handler, optionally runs an energy and zero-crossing
 * endpoint detector, and Speex-encodes the frame once speech is active. Encoded frames go to the
 * network output interface and, length-prefixed, into an in-memory buffer. Callers set the output
 * stream and call setRecordState(true) before run. stopAll ends the loop without MSG_RECORD_END,
 * while setRecordState(false) or detected silence end it with that message.
 */
package com.alrobex.alrobex_sdk.voice;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.incesoft.robotspeech.codec.speex.SpeexEncoder;
import com.alrobex.alrobex_sdk.interfaces.INetOutPutStream;
import com.alrobex.alrobex_sdk.platform.SDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//录音线程，对录制的音频进行端点检测，编码后输出到发送接口
public class RecordThread implements Runnable {
	private AudioRecord recordInstance = null;//录音对象
	private boolean mRecording = false;//录音状态标识
	private int mBufferSize = 1280*3/2;//缓冲区大小
	/**
	 * With endpoint detection on, starting true means the first run skips start-of-speech
	 * detection, encodes from the first frame and watches only for silence. Silence leaves it
	 * false, so later runs must detect speech first.
	 */
	private boolean mIsSpeak = true;//在开始录音时认为用户就已经开始说话了
	private Handler mHandler = null;//回传音量
	private SpeexEncoder mSpeex;//speex编码器
	private INetOutPutStream mOutputStream;//输出到发送音频到服务端的接口
	/**
	 * Reset to false at the start of each run and checked after the loop to decide whether
	 * MSG_RECORD_END is sent.
	 */
	private boolean isStopAll = false;//是否主动停止，主动停止时不发送录音结束消息
    private ByteArrayOutputStream _encodeStream;
    private ByteArrayOutputStream mPCMStream;
	/**
	 * 初始化语音录制器，
	 * @param speex speex编码器
	 * @param handle 音量大小显示handler
	 */
	public RecordThread(SpeexEncoder speex, Handler handle) {
		mSpeex = speex;
		mHandler = handle;
		int min = AudioRecord.getMinBufferSize(SDKConfig.VOICE_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Rounds up to whole 640-byte frames strictly above the minimum, e.g. a minimum of 1280
		// gives (2+1)*640 = 1920, three frames.
		mBufferSize = (min/640 + 1)*640;//对齐
	}
	
	/**
	 * 设置录制状态
	 * @param bStart true:开始录制，false：结束录制
	 */
	public void setRecordState(boolean bStart) {
		mRecording = bStart;
	}
	
	/**
	 * 获取录制音频数据
	 * 因为录制数据是编码后的数据，所以长度是变化的。
	 * 每帧编码数据前加一个字节表示该帧的长度
	 * @return 录制的音频数据
	 */
	public byte[] getEncodeRecordData() {
		if(_encodeStream != null) {
			// Each entry is one length byte followed by that many encoded bytes; returns null
			// before the first run.
			return _encodeStream.toByteArray();
		}
		return null;
	}
    public byte[] getPCMRecordData() {
        if(mPCMStream != null) {
            return mPCMStream.toByteArray();
        }
        return null;
    }
	public void run() {
		// Both streams are replaced on every run, so the getters return only the latest run's
		// data.
		mPCMStream = new ByteArrayOutputStream();
        _encodeStream = new ByteArrayOutputStream();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);//设置高优先级
		byte[] buffer= new byte[mBufferSize];
		isStopAll = false;
		int nCheckPassNum = 0;
		int nTotalReadBuffer = 0;
		if (recordInstance == null) {
			recordInstance= new AudioRecord(MediaRecorder.AudioSource.MIC, SDKConfig.VOICE_SAMPLE_RATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, mBufferSize);// 录音初始化，sampleRateInHz 采样率
		}
        while(mRecording) {
            try {
            	if (recordInstance.getState() == recordInstance.STATE_INITIALIZED) {
					// A stopped recorder is started and the loop restarts so the state is checked
					// again before reading.
					if(recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						recordInstance.startRecording();
						continue;
					}
					int bufferReadResult = recordInstance.read(buffer, 0, mBufferSize);
					if (bufferReadResult>0) {
						nTotalReadBuffer += bufferReadResult;

						int nNum = buffer.length/640;
						Log.d("nNum",String.valueOf(nNum) + "----mBufferSize=" + mBufferSize);
						for (int i = 0; i < nNum; i++) {
							float preValue = 0;
							float simpleEnergy = 0;
							int nPassZore = 0;
							for (int j = 0; j < 640; j+=2) {//每次检测320个采样点，即20ms
								// To convert the byte[] to short
	                            short s = (short) ((buffer[i*640 + ((j + 0))] & 0xFF) | (buffer[i*640 + (j + 1)] << 8));
	                            float curValue = s / 32767.0f;//换算成-1到1之间的浮点数，能量是这个值的平方
	                            simpleEnergy += curValue * curValue;
	                            if (j > 0) {//计算过0次数
	                                // A sign change counts as a zero crossing only if the step
	                                // exceeds 0.03, so small jitter around zero is ignored.
	                                if (Math.abs(curValue - preValue) > 0.03f) {
	                                    if ((curValue > 0 && preValue < 0) || (curValue < 0 && preValue > 0)) {
	                                        nPassZore++;
	                                    }
	                                }
	                            }
	                            preValue = curValue;
							}
							//根据能量换算音量，最大为11
							int value = (int) ((simpleEnergy * 10.0) * 6 + 0.5);
							if (value > 11) {
								value = 11;
							}
							Log.d("RecordThread", new StringBuilder("record volume value is ").append(value).toString());
							//将音量传给调用者
							Message msg = new Message();
							msg.obj = value;
							msg.what = AlrobexHelper.MSG_VOLUME;
							mHandler.sendMessage(msg);
	
							if (SDKConfig.getInstance().isSupportEndPointDetection()) {
								if (!mIsSpeak) {//未开始说话
									// Speech starts after three consecutive frames with energy
									// over 1 or more than 4 crossings; any quiet frame resets the
									// count.
									if(simpleEnergy > 1 || nPassZore > 4) {//能量或过零点大于阀值，认为开始说话了
										nCheckPassNum++;
										if (nCheckPassNum > 2) {
											mIsSpeak = true;		
											Log.d("Record","check speak");
											nCheckPassNum = 0;
										}
									} else {
										nCheckPassNum = 0;
									}
									Log.d("Record", new StringBuilder("check pass num ").append(nCheckPassNum)
											.append(", simpleEnergy is ").append(simpleEnergy)
											.append(" nPassZore is ").append(nPassZore).toString());
								} else {//已开始说话
									// Sixty consecutive quiet frames end recording. Clearing
									// mRecording stops the outer loop, and break skips the rest of
									// this buffer, including encoding of this frame.
									if (simpleEnergy < 0.8f && nPassZore < 50) {//能量小于阈值，认为用户已经停止说话
										nCheckPassNum++;
										if (nCheckPassNum >= 60) {
											nCheckPassNum = 0;
                                            mRecording = false;
                                            mIsSpeak = false;
                                            Log.d("end check", "check end piont , stop record");
                                            break;
										}
									} else {
										nCheckPassNum = 0;
									}
									Log.d("Record", new StringBuilder("after begin, check pass num ").append(nCheckPassNum)
											.append(", simpleEnergy is ").append(simpleEnergy)
											.append(" nPassZore is ").append(nPassZore).toString());
								}
							} else {//没有端点检测，认为用户已经说话了
								mIsSpeak = true;
							}
							if(mIsSpeak) {//说话从此开始，则对后续音频进行编码上传
								int s1 = i*640;
								// Encodes the 640-byte frame at offset s1; mOutputStream must be
								// set before run for frames to be sent.
								byte[] encodeRet = mSpeex.encode(buffer, s1);//对录制的音频数据进行编码，每20ms发送一次
								mOutputStream.writeData(encodeRet);//输出音频数据

                                try {
                                    byte[] lengthBuf = new byte[encodeRet.length+1];
                                    // The cast stores the frame length in a single byte so the
                                    // buffer can be parsed frame by frame.
                                    lengthBuf[0] = (byte)encodeRet.length;

                                    for (int ii = 0; ii < encodeRet.length; ++ii)
                                    {
                                        lengthBuf[ii+1] = encodeRet[ii];
                                    }
                                    _encodeStream.write(lengthBuf);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
							}

						}
					}
				}
			} catch (Exception e) {
				// Exceptions are logged and the loop keeps running while mRecording stays true.
				e.printStackTrace();
			}
		}
        if(!isStopAll) {
			mHandler.sendEmptyMessage(AlrobexHelper.MSG_RECORD_END);
		}
        // The recorder is released after each run and created again on the next.
        recordInstance.release();
		recordInstance = null;
	}

	/**
	 * 停止录音，不发送录音结束消息
	 */
	public void stopAll() {
		isStopAll = true;
		setRecordState(false);
	}
	public INetOutPutStream getmOutputStream() {
		return mOutputStream;
	}

	public void setmOutputStream(INetOutPutStream mOutputStream) {
		this.mOutputStream = mOutputStream;
	}
}
