/*
 * Plays a recorded audio message: a 16 kHz SpeexDecoder decodes its encoded frames, and the PCM is
 * streamed into an AudioTrack on a background thread. play creates and starts the track if needed,
 * then a worker thread writes each decoded frame and reports playFinished through the registered
 * callback. stop ends the thread and releases the track, so the next play builds a new one. The
 * caller and the worker thread share the track, the current message and the callback.
 */
package com.mivetec.omcs.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.mivetec.omcs.shortMessages.AudioMessage;
import com.mivetec.omcs.shortMessages.IAudioMessagePlayer;
import com.mivetec.omcs.shortMessages.IAudioPlayerCallback;

import java.util.Date;

class AudioTrackMessagePlayer implements IAudioMessagePlayer {
    private IAudioPlayerCallback callback;
    private AudioMessage currentMessage;
    private SpeexDecoder audioDecoder = new SpeexDecoder(16000);

    public AudioTrackMessagePlayer() {
        // Minimum buffer size for 16 kHz mono 16-bit PCM, matching the decoder's rate; it is
        // computed once and reused for every track that play creates.
        bufferSize = AudioTrack.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public void setAudioPlayerCallback(IAudioPlayerCallback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        // A streaming AudioTrack stays in the playing state after its last data has been written,
        // so this stays true after a message ends, until stop() is called.
        return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }


    private AudioTrack audioTrack;
    private SyncQueue<short[]> pcmQueue = new SyncQueue<short[]>();
    private String tag = "AudioMessagePlayer2";

    private int bufferSize;
    private Thread playThread;

    public void play(final AudioMessage msg) {
        // A new track is built after stop() has released and nulled the old one, or when the
        // existing one did not initialise.
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
        }
        audioTrack.play();
        currentMessage = msg;

        // Each call starts a new thread. The msg captured here drives decoding, while callbacks
        // report whatever currentMessage holds at that moment.
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date st = new Date();
                    short[] shortBuffer;
                    for (int i = 0; i < msg.audioList.size(); i++) {
                        shortBuffer = audioDecoder.Decode(msg.audioList.get(i));
                        // Frames for which the decoder returns null are skipped, and playback
                        // continues with the next frame.
                        if (shortBuffer == null) {
                            continue;
                        } else {
                            // stop() sets audioTrack to null, so the thread returns early here
                            // without calling playFinished.
                            if (audioTrack == null) return;
                            audioTrack.write(shortBuffer, 0, shortBuffer.length);
                        }
                    }
                    // Reached only after every frame has been written; any exception in the loop
                    // ends the thread with no callback at all.
                    notifyFinished();
                } catch (Exception ex) {

                }
            }
        });
        playThread.start();
    }

    /**
     * 停止回放线程
     */
    private void stopPlaybackThread() {
        try {
            // Interrupts the thread only when it is in the RUNNABLE state. The 500 ms sleep runs
            // on the caller's thread, so stop() can block for half a second.
            if (null != playThread && Thread.State.RUNNABLE == playThread.getState()) {
                try {
                    Thread.sleep(500);
                    playThread.interrupt();
                } catch (Exception e) {
                    playThread = null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playThread = null;
        }
    }

    public void stop() {
        if (audioTrack == null) {
            return;
        }
        stopPlaybackThread();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    public void dispose() {
        this.stop();
    }

    private void notifyInterrupted(Exception ex) {
        if (callback != null) {
            callback.playInterrupted(currentMessage);
        }
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.playFinished(currentMessage);
        }
    }

}
