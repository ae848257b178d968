/*
 * Runs a call's audio through AudioProcessor with system echo cancelling at 16 kHz. A dedicated
 * record thread polls filtered microphone bytes and forwards them raw; it then converts them to
 * samples, Speex-encodes them and sends the result to the output callbacks. The worker loop pulls
 * mixed frames from the JitterBufferManager and pushes them into the processor for playback. Both
 * loops end once the worker stops running, and start and stop are serialised on the mixer.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.os.SystemClock;

import com.mivetec.omcs.IMaxVoiceListener;
import com.mivetec.omcs.utils.NumberUtils;

import java.util.List;

class AudioSession extends CycleWorker implements AudioDataCallback,AudioDevice {
	private AudioProcessor processor;
    private SpeexEncoder encoder;
    private JitterBufferManager mixer;
    private Thread recordThread;
    private AudioOutputCallback outputCallback;
    private AudioOutputCallback audioMessageOutput;
    private IMaxVoiceListener maxVoiceListener;
    
    public AudioSession(Context context, AudioOutputCallback output,String userID) {
    	this.userId=userID;
    	// bytes per PCM frame
    	final int throughput = 320;
        processor = AudioProcessor.getInstance().enableSystemAEC().init(context,
                this, PcmSampleRate.PCM_16K, throughput);

        encoder = new SpeexEncoder(16000, 8);

        mixer = new JitterBufferManager();
        this.outputCallback = output;
    }

    @Override
    public void SetAudioOutput4AudioMessage(AudioOutputCallback output){
    	this.audioMessageOutput = output;
    }
        
    @Override
    public void setMaxVoiceListener(IMaxVoiceListener maxVoiceListener){
    	this.maxVoiceListener = maxVoiceListener;
    	this.mixer.setIsNeedCalculateDecibel(this.maxVoiceListener == null ? false :true);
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
    public int onRecordAudioData(byte[] audio, int size, byte[] lineId) {
        return 0;
    }

    @Override
    public void start() {
        synchronized (mixer) {
            if (super.isRunning()) {
                return;
            }
            // super.start() runs before the record thread is created, so the thread's isRunning()
            // check sees the session as running when it begins.
            processor.start(true, true);
            super.start();

            recordThread = new Thread("getAecDataThread") {
                @Override
                public void run() {

                    while (AudioSession.super.isRunning()) {
                        byte[] data = processor.getFilterData();

                        // Null data or a disabled microphone both mean nothing is sent; the thread
                        // sleeps 10 ms and polls again.
                        if (data != null && processor.getIsMicrophoneEnabled()) {
                            if (outputCallback != null) {
                                // Raw filtered bytes go out first; the encoded bytes follow below.
                                outputCallback.outputMicrophoneData(data);
                            }
                        } else {
                            android.os.SystemClock.sleep(10);
                            continue;
                        }
                        short[] shorts = AudioByteUtils.bytesToShort(data, 0, data.length);
                        
                        // Kept for reportMaxVoice on the worker thread.
                        lastRecordedFrame = shorts;

                        byte[] encoded = encoder.Encode(shorts);
                        if (encoded != null) {
                            if (outputCallback != null) {
                                outputCallback.outputEncodedAudioData(encoded);
                            }
                            if (audioMessageOutput != null) {
                            	audioMessageOutput.outputEncodedAudioData(encoded);
                            }
                        }
                    }
                }
            };
            recordThread.start();
        }
    }

    @Override
    public void stop() {
        synchronized (mixer) {
            if (!super.isRunning()) {
                return;
            }
            // The record thread leaves its loop when isRunning() turns false after super.stop();
            // the interrupt alone does not end it, because SystemClock.sleep ignores interrupts.
            recordThread.interrupt();
            recordThread=null;
            super.stop();

            processor.stop();
        }
    }

    @Override
    protected void cycleThread() {
        while (isRunning()) {
            AudioFrame frame = mixer.GetNextMixedFrameBag();
            if (frame != null && frame.samples != null){
            	short[] samples = frame.samples;
            	
            	//report most loud audio
            	this.reportMaxVoice(frame.lineId,frame.decibel);

            	byte[] byteData = AudioByteUtils.shortToBytes(samples);
                // Retries every 10 ms until the processor accepts the frame, so a full play buffer
                // stalls this loop rather than dropping audio.
                while (!processor.putPlayData(byteData, byteData.length)) {
                    SystemClock.sleep(10);
                }
            } else {
                SystemClock.sleep(10);
                this.reportMaxVoice(null,0);
            }
        }
    }
    
    
    private short[] lastRecordedFrame = null;
    private int reportCounter = 0;
    private String userId;
    
    /**
     * On every 20th call while a listener is set, reports the mixed line, or this user when audio
     * is enabled and the last recorded frame is louder. An empty line id means nothing is
     * reported.
     */
    private void reportMaxVoice(String lineId,int decibel) {
    	if(this.maxVoiceListener == null) return;
    	
    	reportCounter++;
    	if(reportCounter < 20) return;  //report once every 20 calls
    	reportCounter = 0;
    	
    	String maxLineId = lineId;
    	int maxDecibel = decibel;
    	
    	if(MediaConfig.getInstance().enableAudio) {
    		//can calculate client decibel,add self recorded decibel
    		int recordDecibel = SpectrumAnalyzer.FFTDb416bit(AudioByteUtils.shortToBytes(lastRecordedFrame));
    		if(recordDecibel > decibel) {
    			maxLineId = this.userId;
    			maxDecibel = recordDecibel;
    		}
    	}
    	
    	//has voice,report most loud
    	if(this.maxVoiceListener != null && !NumberUtils.StringHelper.isNullOrEmpty(maxLineId)) {
    		this.maxVoiceListener.maxVoiceUserChanged(maxLineId, maxDecibel);
    	}
    }
    
    @Override
    public boolean isRecordWorking() {
        // Returns the worker's running state, not a check of the microphone.
        return super.isRunning();
    }

    @Override
    public void ClearPlayBuffer() {
        processor.ClearPlayBuffer();
    }

	@Override
	public void enableMicrophone() {
		if(this.processor != null) {
			this.processor.enableMicrophone();
		}
	}
	@Override
	public void disableMicrophone() {
		if(this.processor != null) {
			this.processor.disableMicrophone();
		}
	}
}
