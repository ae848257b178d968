package com.mivetec.omcs.core;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.SystemClock;

import java.util.List;

/**
 * Encodes microphone frames and hands them to the outputs. The loop thread moves mixed frames from
 * the jitter buffer to the player.
 */
class AudioProcessor extends LoopThread implements RecordDataHandler, AudioEngine {
    private AudioPlayer audioPlayer = AudioPlayer.getSingleton();
    private AudioCapture recordManager;
    private SpeexEncoderWrapper encoder;
    private JitterBufferManager mixer;

    private AudioOutput output;
    private AudioOutput audioMessageOutput;

    private NoiseSuppressor noiseSuppressorEffect;
    private AcousticEchoCanceler aecEffect;
    private AutomaticGainControl agcEffect;

    public AudioProcessor(AudioOutput output) {
        recordManager = AudioCapture.getSingleton();
        recordManager.setRecordHandler(this);
        encoder = new SpeexEncoderWrapper(16000, 8);
        mixer = new JitterBufferManager();
        this.output = output;
    }

    /**
     * Effects are created once and reused until stop() releases them. The result is true only if
     * all three effects are available and enabled. Any exception gives false.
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
                // AEC success is read back from getEnabled(). The other two compare setEnabled's
                // status code with 0 (AudioEffect.SUCCESS).
                aecSucceed = aecEffect.getEnabled();
            }
            if (AutomaticGainControl.isAvailable()) {
                if (agcEffect == null) {
                    agcEffect = AutomaticGainControl.create(audioSession);
                }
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
    public void SetAudioOutput4AudioMessage(AudioOutput ao) {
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
        byte[] encoded = null;
        // Encoding is skipped when no output is set, so no encoder work is done without a
        // receiver.
        if (output != null || audioMessageOutput != null) {
            encoded = encoder.Encode(data);
        }

        if (encoded != null) {
            if (output != null) {
                output.output(encoded);
            }

            if (audioMessageOutput != null) {
                audioMessageOutput.output(encoded);
            }
        }
    }

    @Override
    public void start() {
        // start and stop lock on the mixer, so they do not interleave. A second start while
        // running does nothing.
        synchronized (mixer) {
            if (super.isRunning())
                return;
            recordManager.start();
            // Recording starts first so its audio session ID exists. The player gets that session
            // before it starts, and the effects attach to it.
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
            // The loop stops before the player, so cycleThread no longer feeds a stopped player.
            super.stop();

            recordManager.stop();
            audioPlayer.stop();

            // Effects are released and nulled, so the next start creates them for the new audio
            // session.
            try {
                if (aecEffect != null) {
                    aecEffect.setEnabled(false);
                    aecEffect.release();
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
            // Keeps at most about 3 frames queued in the player to bound playback delay. It polls
            // every 10 ms when full or when nothing is mixed.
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
}
