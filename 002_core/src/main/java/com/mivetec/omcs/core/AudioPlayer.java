package com.mivetec.omcs.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

/**
 * Single playback thread writing queued 16 kHz mono 16-bit PCM to an AudioTrack on the voice-call
 * stream.
 */
class AudioPlayer extends LoopThread {
    private AudioTrack audioTrack;
    private ConcurrentQueue<short[]> frameQueue = new ConcurrentQueue<short[]>();

    private AudioPlayer() {

    }

    public void clear() {
        frameQueue.clear();
    }

    private static AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getSingleton() {
        return instance;
    }

    private int audioSessionId = -1;

    public void setAudioSessionId(int id) {
        this.audioSessionId = id;
    }

    @Override
    public void start() {
        int minBufferSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // A session ID set before start attaches the track to that session. -1 means none.
        if (audioSessionId != -1) {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM,
                    audioSessionId);
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
        }

        audioTrack.play();
        super.start();
    }

    @Override
    public void stop() {
        // The loop is stopped before the track is released and set to null.
        super.stop();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }


    @Override
    protected void cycleThread() {
        // Raises the playback thread to urgent-audio priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (this.isRunning()) {
            if (frameQueue.size() == 0) {
                // An empty queue is polled every 10 ms.
                SystemClock.sleep(10);
                continue;
            }
            short[] data2 = this.frameQueue.remove();
            audioTrack.write(data2, 0, data2.length);

            // Paces output to one frame per 20 ms, the same per-frame time JitterBufferManager
            // uses for its delay.
            SystemClock.sleep(20);
        }

    }

    public void playData(short[] data) {
        this.frameQueue.offer(data);
    }

    public int getFrameCount() {
        return this.frameQueue.size();
    }
}
