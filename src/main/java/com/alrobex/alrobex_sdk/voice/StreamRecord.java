/*
 * Records microphone PCM on its own thread in 1920-byte reads of three 640-byte frames. For each
 * frame it computes a volume level and detects the start and end of speech from energy and zero
 * crossings. While speech is active it Speex-encodes frames into an in-memory buffer read by
 * getRecordData. Detection always runs, and recording ends on setRecordState(false), on 40 quiet
 * frames after speech, or on a runtime error. MSG_RECORD_END is then sent if a handler is present.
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
import com.alrobex.alrobex_sdk.platform.SDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StreamRecord implements Runnable {
	private AudioRecord recordInstance = null;
	private boolean mRecording = false;//录制
	private int mBufferSize = 1280*3/2;//缓冲区大小
	/**
	 * Starts false, so a new instance waits for speech before encoding; silence that ends a run
	 * clears it again.
	 */
	private boolean mIsSpeak = false;//是否开始说话
	private Handler mHandler = null;//回传音量
	private ByteArrayOutputStream mOutputStream;
	/**
	 * The encoder belongs to this instance and is reused across runs.
	 */
	private SpeexEncoder mSpeex = new SpeexEncoder();
	
	/**
	 * 设置录制状态
	 * @param bStart true:开始录制，false：结束录制
	 */
	public void setRecordState(boolean bStart) {
		mRecording = bStart;
	}
	
	/**
	 * 获取录制音频数据
	 * @return 录制的音频数据
	 */
	public byte[] getRecordData() {
		if(mOutputStream != null) {
			return mOutputStream.toByteArray();
		}
		return null;
	}
	
	public void run() {
		// Replaced on each run, so getRecordData returns only the latest run's frames.
		mOutputStream = new ByteArrayOutputStream();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);//设置高优先级
		byte[] buffer= new byte[mBufferSize];
		int nCheckPassNum = 0;
		if (recordInstance == null) {
			recordInstance= new AudioRecord(MediaRecorder.AudioSource.MIC, SDKConfig.VOICE_SAMPLE_RATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, mBufferSize);// 录音初始化，sampleRateInHz 采样率
		}
        while(mRecording) {
            try {
				if (recordInstance.getState() == recordInstance.STATE_INITIALIZED) {
					if(recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						recordInstance.startRecording();
						continue;
					}
					int bufferReadResult = recordInstance.read(buffer, 0, mBufferSize);
					if (bufferReadResult>0) {
						// With the fixed 1920-byte buffer, this gives three frames per read.
						int nNum = buffer.length/640;
						for (int i = 0; i < nNum; i++) {
							float preValue = 0;
							float simpleEnergy = 0;
							int nPassZore = 0;
							for (int j = 0; j < 640; j+=2) {//每次检测320个采样点，即20ms
								// To convert the byte[] to short
	                            short s = (short) ((buffer[i*640 + ((j + 0))] & 0xFF) | (buffer[i*640 + (j + 1)] << 8));
	                            float curValue = s / 32767.0f;
	                            simpleEnergy += curValue * curValue;
	                            if (j > 0) {
	                                if (Math.abs(curValue - preValue) > 0.03f) {
	                                    if ((curValue > 0 && preValue < 0) || (curValue < 0 && preValue > 0)) {
	                                        nPassZore++;
	                                    }
	                                }
	                            }
	                            preValue = curValue;
							}
							// Volume is energy scaled by 6/50 and rounded, with no cap, e.g.
							// energy 25 gives 3.5, so 3.
							int value = (int) (simpleEnergy / 50.0 * 6 + 0.5);
							Log.d("RecordThread", new StringBuilder("record energy is ").append(simpleEnergy)
									.append(", volume value is ").append(value).toString());
							Message msg = new Message();
							msg.obj = value;
							msg.what = AlrobexHelper.MSG_VOLUME;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}
							if(!mIsSpeak) {
								// Three consecutive frames with energy over 1 or more than 3
								// crossings mark the start of speech; a quiet frame resets the
								// count.
								if(simpleEnergy > 1 || nPassZore > 3) {
									nCheckPassNum++;
									if (nCheckPassNum > 2) {
										mIsSpeak = true;		
										Log.d("Begin speak", "check speak");
										nCheckPassNum = 0;
									}
								} else {
									nCheckPassNum = 0;
								}
								Log.d("Record", new StringBuilder("check pass num ").append(nCheckPassNum)
										.append(", simpleEnergy is ").append(simpleEnergy)
										.append(" nPassZore is ").append(nPassZore).toString());
							} else {//已开始说话
								// Forty consecutive frames with energy under 0.8 and fewer than 50
								// crossings end recording; break skips the buffer's remaining
								// frames.
								if (simpleEnergy < 0.8f && nPassZore < 50) {
									nCheckPassNum++;
									if (nCheckPassNum >= 40) {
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
							if(mIsSpeak) {
								byte[] encodeRet = mSpeex.encode(buffer, i*640);
								// write(int) keeps only the low byte of the length, which becomes
								// the one-byte prefix of the encoded frame.
								mOutputStream.write(encodeRet.length);
								mOutputStream.write(encodeRet);
								
							}

						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mRecording = false;
			}
		}
        recordInstance.release();
		recordInstance = null;
		if (mHandler != null) {
			// Sent after release on every exit path, including a runtime error.
			mHandler.sendEmptyMessage(AlrobexHelper.MSG_RECORD_END);
		}
	}

}
