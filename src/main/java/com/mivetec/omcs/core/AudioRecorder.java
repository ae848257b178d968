/*
 * Captures 16 kHz mono 16-bit audio and hands it to a RecordDataHandler in fixed frames. start()
 * opens and starts an AudioRecord, then starts the CycleWorker loop (cycleThread), which reads
 * samples, drops leading all-zero frames and queues full frames in a five-slot RingBuffer. A
 * second thread drains that queue and calls the handler. stop() clears the running flag that both
 * loops test, then releases the recorder.
 */
package com.mivetec.omcs.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;

class AudioRecorder extends CycleWorker {

	private AudioRecorder() {
		// 160 samples at 16000 Hz is 10 ms of audio per frame.
		frameSize = 160;
	}

	private static AudioRecorder singleton = new AudioRecorder();
	private RecordDataHandler recordHandler;

	public static AudioRecorder getSingleton() {
		return singleton;
	}

	public void setRecordHandler(RecordDataHandler handler) {
		this.recordHandler = handler;
	}

	/**
	 * 获取 Audio SessionId
	 * 
	 * @return session id，未开始录音时返回 -1
	 */
	public int getAudioSessionId() {
		if (recorder == null)
			return -1;

		return recorder.getAudioSessionId();
	}

	private AudioRecord recorder;

	private int frameSize = 160;

	private RingBuffer<short[]> frameQueue = new RingBuffer<short[]>(5);

	private Thread recordThread;

	@Override
	public void start() {
		int bufferSize = AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// VOICE_COMMUNICATION is used only from API 16; older devices fall back to the plain MIC
		// source, and both get ten times the minimum buffer size.
		if (Build.VERSION.SDK_INT >= 16)
			this.recorder = new AudioRecord(
					MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize * 10);
		else {
			this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					16000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);
		}
		// Recording starts before super.start() so the recorder already exists when cycleThread
		// reads from it.
		recorder.startRecording();
		super.start();

		this.recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (AudioRecorder.super.isRunning()) {
					short[] result = frameQueue.Dequeue();
					if (result == null) {
						// The queue is empty, so poll again after 10 ms.
						SystemClock.sleep(10);
						continue;
					}

					if (recordHandler != null) {
						recordHandler.handleRecordData(result);
					}
				}
			}
		});

		recordThread.start();
	}

	@Override
	public void stop() {
		super.stop();

		if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
			recorder.stop();
		}

		this.recordThread.interrupt();
		recorder.release();
		recorder = null;
	}

	@Override
	protected void cycleThread() {
		int tmpIndex = 0;
		try {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			int bufferRead = 0;
			short[] dataBuffer = new short[frameSize];
			// 跳过开头全为静音(0)的帧
			while (super.isRunning()) {
				// Whole frames are read and discarded until one holds a non-zero sample; that
				// frame is overwritten by the next loop, so queuing starts with the frame after
				// it.
				recorder.read(dataBuffer, 0, dataBuffer.length);
				for (tmpIndex = 0; tmpIndex < dataBuffer.length
						&& dataBuffer[tmpIndex] == 0; tmpIndex++) {
				}
				if (tmpIndex < dataBuffer.length)
					break;
			}

			while (super.isRunning()) {
				// A read may return fewer samples than asked, so bufferRead accumulates until the
				// frame is full; a fresh array is then allocated so the queued one is not
				// overwritten.
				bufferRead += recorder.read(dataBuffer, bufferRead,
						dataBuffer.length - bufferRead);
				if (bufferRead == dataBuffer.length) {
					short[] tmp = dataBuffer;
					dataBuffer = new short[frameSize];
					bufferRead = 0;
					frameQueue.Enqueue(tmp);
				}
			}

		} catch (Exception e) {
		}

	}
}
