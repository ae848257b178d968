/*
 * Runs full-duplex audio on shared recorder and player singletons. Each recorded frame arrives in
 * handleRecordData and is queued as bytes for getFilterData. When an output callback is set, the
 * frame is also Speex-encoded once and handed to each callback. For playback, a worker loop pulls
 * mixed frames from the JitterBufferManager and feeds the player, and putPlayData can feed it
 * directly; both hold back once the player has 3 frames. start and stop lock on the mixer, give
 * the player the recorder's audio session, and create or release the platform's echo canceller,
 * gain control and noise suppressor.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.SystemClock;

import com.mivetec.omcs.IMaxVoiceListener;

import java.util.List;

class AudioProcessor extends CycleWorker implements RecordDataHandler, AudioDevice {
    private AudioPlayer audioPlayer = AudioPlayer.getSingleton();
    private AudioRecorder recordManager;
    private SpeexEncoderWrapper encoder;
    /**
     * Mixes the guests' incoming audio; its monitor also serializes start and stop.
     */
    private JitterBufferManager mixer;

    private AudioOutputCallback output;
    private AudioOutputCallback audioMessageOutput;

    private NoiseSuppressor noiseSuppressorEffect;
    private AcousticEchoCanceler aecEffect;
    private AutomaticGainControl agcEffect;

    public AudioProcessor(AudioOutputCallback output) {
        recordManager = AudioRecorder.getSingleton();
        recordManager.setRecordHandler(this);
        encoder = new SpeexEncoderWrapper(16000, 8);
        mixer = new JitterBufferManager();
        this.output = output;
    }

    /**
     * Returns true only when all three effects are available and each reports being enabled; an
     * unavailable effect leaves its flag false. Effects are created once and reused until stop
     * releases them. Any exception from the platform yields false.
     */
    private boolean configureAudioEffects(int audioSession, boolean aec, boolean agc, boolean ns) {
        try {
            boolean aecSucceed = false;
            boolean agcSucceed = false;
            boolean nsSucceed = false;
            if (AcousticEchoCanceler.isAvailable()) {
                if (aecEffect == null) {
                    aecEffect = AcousticEchoCanceler.create(audioSession);
                }
                aecEffect.setEnabled(aec);
                aecSucceed = aecEffect.getEnabled();
            }
            if (AutomaticGainControl.isAvailable()) {
                if (agcEffect == null) {
                    agcEffect = AutomaticGainControl.create(audioSession);
                }
                // setEnabled returns 0 (AudioEffect.SUCCESS) when the change took; the echo
                // canceller instead reads back getEnabled.
                agcSucceed = agcEffect.setEnabled(agc) == 0;
            }
            if (NoiseSuppressor.isAvailable()) {
                if (noiseSuppressorEffect == null) {
                    noiseSuppressorEffect = NoiseSuppressor.create(audioSession);
                }
                nsSucceed = noiseSuppressorEffect.setEnabled(ns) == 0;
            }
            return aecSucceed && agcSucceed && nsSucceed;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void SetAudioOutput4AudioMessage(AudioOutputCallback ao) {
        this.audioMessageOutput = ao;
    }

    @Override
    public JitterBufferManager getMixer() {
        return mixer;
    }

    @Override
    public short[] Play(String guestID, List<byte[]> encodedData) {
        return mixer.Play(guestID, encodedData);
    }

    @Override
    public void handleRecordData(short[] data) {
        // Every recorded frame is queued for polling, whether or not any callback is set.
        filteredFrames.Enqueue(AudioByteUtils.shortToBytes(data));
        byte[] encoded = null;
        if (output != null || audioMessageOutput != null) {
            // Encoded once, and the same array is handed to both callbacks.
            encoded = encoder.Encode(data);
        }

        if (encoded != null) {
            if (output != null) {
                output.outputEncodedAudioData(encoded);
            }

            if (audioMessageOutput != null) {
                audioMessageOutput.outputEncodedAudioData(encoded);
            }
        }
    }

    @Override
    public void start() {
        synchronized (mixer) {
            // A second start while running is ignored.
            if (super.isRunning())
                return;
            recordManager.start();
            // Effects are attached only when echo cancellation exists. The player gets the
            // recorder's session ID before it starts, and all three effects are asked for.
            if (AcousticEchoCanceler.isAvailable()) {
                int audioSessionID = recordManager.getAudioSessionId();
                audioPlayer.setAudioSessionId(audioSessionID);
                configureAudioEffects(audioSessionID, true, true, true);
            }
            audioPlayer.start();
            super.start();
        }
    }

    @Override
    public void stop() {
        synchronized (mixer) {
            if (!super.isRunning())
                return;
            // Clears the running state first so the playback loop ends, then halts capture and
            // playback.
            super.stop();

            recordManager.stop();
            audioPlayer.stop();

            try {
                if (aecEffect != null) {
                    aecEffect.setEnabled(false);
                    aecEffect.release();
                    // Fields are nulled so the next start creates fresh effects on the new
                    // session.
                    aecEffect = null;
                }

                if (noiseSuppressorEffect != null) {
                    noiseSuppressorEffect.setEnabled(false);
                    noiseSuppressorEffect.release();
                    noiseSuppressorEffect = null;
                }
                if (agcEffect != null) {
                    agcEffect.setEnabled(false);
                    agcEffect.release();
                    agcEffect = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void cycleThread() {
        while (isRunning()) {
            // Holds back while the player already has 3 or more frames, or while no mixed frame is
            // ready, waiting 10 ms before checking again.
            if (this.audioPlayer.getFrameCount() >= 3) {
                SystemClock.sleep(10);
                continue;
            }
            short[] data = this.mixer.GetNextMixedFrame();
            if (data == null) {
                SystemClock.sleep(10);
                continue;
            }
            this.audioPlayer.playData(data);

        }
    }

    @Override
    public boolean isRecordWorking() {
        return recordManager.isRunning();
    }

    @Override
    public void ClearPlayBuffer() {
        audioPlayer.clear();
    }

    private static AudioProcessor instance;

    /**
     * The raw full-duplex device: recorded frames are taken with getFilterData and played ones
     * handed in with putPlayData. Its own encoder has no output and stays idle.
     */
    public static synchronized AudioProcessor getInstance() {
        // Created lazily under the class lock with no output callback, so every caller shares one
        // processor.
        if (instance == null)
            instance = new AudioProcessor(null);
        return instance;
    }

    /**
     * Holds up to 50 recorded frames for getFilterData.
     */
    private RingBuffer<byte[]> filteredFrames = new RingBuffer<byte[]>(50);
    /**
     * Volatile so a change made on one thread is seen by readers on others.
     */
    private volatile boolean microphoneEnabled = true;

    /**
     * start() always asks for the platform's echo cancellation.
     */
    public AudioProcessor enableSystemAEC() {
        return this;
    }

    /**
     * Frames are those of AudioRecorder (160 samples of 16 kHz PCM) whatever the arguments; the
     * callers poll getFilterData instead of taking the callback.
     */
    public AudioProcessor init(Context context, AudioDataCallback callback, PcmSampleRate sampleRate, int frameBytes) {
        return this;
    }

    /**
     * The flags are not used; start() asks for all three effects whenever echo cancellation is
     * available.
     */
    public void start(boolean aec, boolean ns) {
        start();
    }

    /**
     * The next recorded frame as 16-bit little-endian bytes, or null when none is waiting.
     */
    public byte[] getFilterData() {
        return filteredFrames.Dequeue();
    }

    /**
     * Refuses the frame while the player holds 3 frames; callers retry.
     */
    public boolean putPlayData(byte[] data, int len) {
        if (audioPlayer.getFrameCount() >= 3)
            return false;
        // Converts the first len bytes, from offset 0, into samples.
        audioPlayer.playData(AudioByteUtils.bytesToShort(data, 0, len));
        return true;
    }

    public boolean getIsMicrophoneEnabled() {
        return microphoneEnabled;
    }

    @Override
    public void enableMicrophone() {
        microphoneEnabled = true;
    }

    @Override
    public void disableMicrophone() {
        microphoneEnabled = false;
    }

    /**
     * The listener is not stored and never called.
     */
    @Override
    public void setMaxVoiceListener(IMaxVoiceListener listener) {
    }
}
