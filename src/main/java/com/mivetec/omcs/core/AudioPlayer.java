/*
 * Plays 16 kHz mono 16-bit PCM through an AudioTrack on the voice-call stream, fed from a queue of
 * short arrays. Callers hand chunks to playData, and the worker loop in cycleThread removes them
 * one at a time and writes each to the track. start must run before the loop so that the track
 * exists, and stop releases the track, so each playback session needs a fresh start. getSingleton
 * returns one shared player, while getNewPlayer gives independent players with their own queue and
 * track.
 */
package com.mivetec.omcs.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

class AudioPlayer extends CycleWorker {
    private AudioTrack audioTrack;
    private SyncQueue<short[]> sampleQueue = new SyncQueue<>();

    private AudioPlayer() {

    }

    public void clear() {
        sampleQueue.clear();
    }

    private static AudioPlayer singleton = new AudioPlayer();

    public static AudioPlayer getSingleton() {
        return singleton;
    }

    public static AudioPlayer getNewPlayer() {
        return new AudioPlayer();
    }


    /**
     * -1 means no session was set, and start then builds the track without a session ID.
     */
    private int audioSessionId = -1;

    public void setAudioSessionId(int id) {
        this.audioSessionId = id;
    }

    @Override
    public void start() {
        final int samplingRate = 16000; //采样率Hz
        final int outputChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        final int audioEncodingBit = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioTrack.getMinBufferSize(samplingRate, outputChannelConfig, audioEncodingBit);

        if (this.audioSessionId != -1)
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplingRate, outputChannelConfig,
                    audioEncodingBit, bufferSize, AudioTrack.MODE_STREAM, this.audioSessionId);
        else
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplingRate, outputChannelConfig,
                    audioEncodingBit, bufferSize, AudioTrack.MODE_STREAM);

        // The track is already playing before the worker starts, because cycleThread writes to it
        // as soon as data is queued.
        audioTrack.play();
        super.start();
    }

    @Override
    public void stop() {
        // The worker is told to stop before the track is stopped, released and nulled, and after
        // this the player needs start again.
        super.stop();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    @Override
    protected void cycleThread() {
        //pcm片段播放间隔为10ms
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (this.isRunning()) {
            // With nothing queued, the loop polls every 10 ms instead of blocking on the queue.
            if (sampleQueue.size() == 0) {
                SystemClock.sleep(10);
                continue;
            }
            short[] data = sampleQueue.remove();
            this.audioTrack.write(data, 0, data.length);

            // Each pass writes one chunk and then waits 10 ms, so a backlog drains no faster than
            // these writes and sleeps allow.
            int frameSpan = 10; //帧间隔。10ms
            SystemClock.sleep(frameSpan);
        }
    }

    public void playData(short[] data) {
        sampleQueue.offer(data);
    }

    /**
     * Counts queued chunks, not samples.
     */
    public int getFrameCount() {
        return sampleQueue.size();
    }

}
