/*
 * Captures microphone frames through the shared AudioRecorder, Speex-encodes each one and hands
 * the bytes to up to two output callbacks. Meanwhile a worker loop pulls mixed frames from the
 * JitterBufferManager and feeds the shared AudioPlayer. start opens the recorder, then the
 * effects, then the player, and stop closes them. Both run under the mixer lock so they do not
 * interleave. Android echo cancelling, gain control and noise suppression are attached to the
 * recorder's audio session id, which the player also receives, and the worker loop drives
 * loudest-speaker reporting.
 */
package com.mivetec.omcs.core;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.SystemClock;

import com.mivetec.omcs.IMaxVoiceListener;
import com.mivetec.omcs.utils.NumberUtils;

import java.util.List;

class AudioRecordSession extends CycleWorker implements RecordDataHandler,AudioDevice {
    private AudioRecorder recorder;
    private AudioPlayer player = AudioPlayer.getSingleton();
    private SpeexEncoder encoder;
    private JitterBufferManager mixer;
    
    private AcousticEchoCanceler echoCanceler;
    private AutomaticGainControl gainControl;
    private NoiseSuppressor noiseSuppressor;
    
    private AudioOutputCallback outputCallback;
   
    private AudioOutputCallback audioMessageOutput;

    private IMaxVoiceListener maxVoiceListener;
    /**
     * volatile so that enableMicrophone and disableMicrophone, called from any thread, take effect
     * on the next handleRecordData call without locking.
     */
    private volatile boolean microphoneEnabled = true;
    private short[] lastRecordedFrame = null;
    private int reportCounter = 0;
    private String userId;
   
    public AudioRecordSession(AudioOutputCallback output, String userID) {
        this.userId = userID;
        recorder = AudioRecorder.getSingleton();
        // Registers this session as the recorder's frame sink, so captured frames arrive at
        // handleRecordData.
        recorder.setRecordHandler(this);
        encoder = new SpeexEncoder(16000, 8);
        mixer = new JitterBufferManager();
        this.outputCallback = output;
    }
    
    @Override
    public void setMaxVoiceListener(IMaxVoiceListener maxVoiceListener){
        this.maxVoiceListener = maxVoiceListener;
        // Decibel computation in the mixer is switched on only while someone listens; passing null
        // turns it off.
        this.mixer.setIsNeedCalculateDecibel(maxVoiceListener != null);
    }

    /**
     * As AudioSession reports: on every 20th call, the loudest line, or this user when audio is
     * output and its last recorded frame is louder. Nothing is reported without a line id.
     */
    private void reportMaxVoice(String lineId, int decibel) {
        IMaxVoiceListener listener = this.maxVoiceListener;
        // The counter advances only while a listener exists; since cycleThread calls this once per
        // pass, every 20th pass reports.
        if (listener == null || ++reportCounter < 20) return;
        reportCounter = 0;
        if (MediaConfig.getInstance().enableAudio) {
            // Compares the mixed line's level with this user's last captured frame, so the local
            // speaker can win.
            int recordDecibel = SpectrumAnalyzer.FFTDb416bit(AudioByteUtils.shortToBytes(lastRecordedFrame));
            if (recordDecibel > decibel) {
                lineId = this.userId;
                decibel = recordDecibel;
            }
        }
        if (!NumberUtils.StringHelper.isNullOrEmpty(lineId)) {
            listener.maxVoiceUserChanged(lineId, decibel);
        }
    }
    
    /**
     * Creates each available effect once and reuses it until stop() releases it. Returns true only
     * when all three are available and end up enabled, and false on any exception. Echo cancelling
     * is checked by reading its state back, the other two by the setEnabled result code.
     */
    private boolean enableAudioEffects(int audioSessionId, boolean aec, boolean agc, boolean ns){
    	try{
    		boolean isAecEnable = false;
        	boolean isAgcEnable = false;
        	boolean isNsEnable = false;
        	// 判断是否支持声音效果
        	if (AcousticEchoCanceler.isAvailable()){ // 回音消除
        		if (echoCanceler == null) {
        			echoCanceler = AcousticEchoCanceler.create(audioSessionId);
        		}
        		echoCanceler.setEnabled(aec); // 设置是否开启回音消除
        		// 看一下是否开启了回音消除
        		isAecEnable = echoCanceler.getEnabled();
      		}
        	
        	if(AutomaticGainControl.isAvailable()){ // 自动增益
        		if (gainControl == null) {
        			gainControl = AutomaticGainControl.create(audioSessionId);
        		}
        		isAgcEnable = gainControl.setEnabled(agc) == AudioEffect.SUCCESS; // 设置是否开启自动增益
        	}
        	
        	if(NoiseSuppressor.isAvailable()){ // 降噪
        		if (noiseSuppressor == null) {
        			noiseSuppressor = NoiseSuppressor.create(audioSessionId);
        		}
        		isNsEnable = noiseSuppressor.setEnabled(ns) == AudioEffect.SUCCESS; // 设置是否降噪
        	}
        	return (isAecEnable && isAgcEnable && isNsEnable);
    	}catch(Exception ee){
    		return false;
    	}
    }

    @Override
    public void SetAudioOutput4AudioMessage(AudioOutputCallback output){
    	this.audioMessageOutput = output;
    }
    
	@Override
	public JitterBufferManager getMixer() {
		return mixer;
	}

	@Override
	public short[] Play(String lineID, List<byte[]> encodedDataList) {
		return mixer.Play(lineID, encodedDataList);
	}
    
    @Override
    public void handleRecordData(short[] srcData) {
        // A disabled microphone sends nothing, as AudioSession skips frames on AudioProcessor's flag.
        if (!microphoneEnabled) return;
        lastRecordedFrame = srcData;
        byte[] encoded = null;
        // Encoding is skipped when nothing consumes the output; the frame is still kept above for
        // loudness reporting.
        if (outputCallback != null || audioMessageOutput!=null) {
        	encoded = encoder.Encode(srcData);
        }
        if (encoded != null) {
            if (outputCallback != null) {
                outputCallback.outputEncodedAudioData(encoded);
            }
            if(audioMessageOutput != null){
            	audioMessageOutput.outputEncodedAudioData(encoded);
            }
        }
    }

    @Override
    public void start() {
        // Locking on mixer serialises start and stop; a second start while already running returns
        // at once.
        synchronized (mixer) {
            if (super.isRunning()) {
                return;
            }
            recorder.start();
            // Only on devices reporting echo cancelling does the player get the session id and do
            // any of the three effects get enabled. The id is read after recorder.start() and
            // handed over before player.start().
            if (AcousticEchoCanceler.isAvailable()) {
            	int audioSessionId = recorder.getAudioSessionId();
            	player.setAudioSessionId(audioSessionId);
            	enableAudioEffects(audioSessionId, true, true, true);
            }
            player.start();
            super.start();
        }
    }

    @Override
    public void stop() {
        synchronized (mixer) {
            if (!super.isRunning()) {
                return;
            }
            super.stop();
            recorder.stop();
            player.stop();
            try {
	            // Each effect is disabled, released and nulled, so the next start() creates fresh
	            // ones through the null checks in enableAudioEffects.
	            if (echoCanceler != null) { // 关闭回音消除
	            	echoCanceler.setEnabled(false);
	            	echoCanceler.release();
	            	echoCanceler = null;
	        	}
	            if (noiseSuppressor != null) { // 关闭降噪
	            	noiseSuppressor.setEnabled(false);
	            	noiseSuppressor.release();
	            	noiseSuppressor = null;
	        	}
	            if (gainControl != null) { // 关闭自动增益
	            	gainControl.setEnabled(false);
	            	gainControl.release();
	            	gainControl = null;
	        	}
            }catch(Exception ex){
            	ex.printStackTrace();
            }
        }
    }

    @Override
    protected void cycleThread() {
        while (isRunning()) {
            int frameCount = player.getFrameCount();
            // Back-pressure: with three or more frames already queued in the player, wait 10 ms
            // instead of mixing more.
            if (frameCount >= 3) {
                SystemClock.sleep(10);
                continue;
            }

            AudioFrame frame = mixer.GetNextMixedFrameBag();
            if (frame != null && frame.samples != null) {
                reportMaxVoice(frame.lineId, frame.decibel);
                player.playData(frame.samples);
            } else {
                // With nothing to play, reportMaxVoice still runs with no line id, so the counter
                // advances and the local user can be reported alone.
                SystemClock.sleep(10);
                reportMaxVoice(null, 0);
            }
        }
    }

    @Override
    public boolean isRecordWorking() {
        // Reflects the recorder's state, not this worker's.
        return recorder.isRunning();
    }

    @Override
    public void ClearPlayBuffer() {
        player.clear();
    }

	@Override
	public void enableMicrophone() {
		microphoneEnabled = true;
	}

	@Override
	public void disableMicrophone() {
		microphoneEnabled = false;
	}
}
