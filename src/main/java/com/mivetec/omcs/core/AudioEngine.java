/*
 * Runs two-way audio. A capture thread pulls filtered microphone data from AudioProcessor,
 * Speex-encodes it and passes each encoded frame to both outputs. cycleThread pulls mixed frames
 * from the JitterBufferManager and pushes them to the device for playback. start() and stop() both
 * lock on the mixer and check the CycleWorker running flag, so a repeated call returns early. Both
 * loops end once that flag clears, and incoming encoded data reaches the mixer through Play.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.os.SystemClock;

import com.mivetec.omcs.IMaxVoiceListener;

import java.util.List;

class AudioEngine extends CycleWorker implements AudioDataCallback,AudioDevice {

    private SpeexEncoderWrapper speexEncoder;
    private JitterBufferManager mixer;
    private AudioProcessor audioDevice;
    private AudioOutputCallback audioOutput;
    private AudioOutputCallback audioMessageOutput;

    private Thread captureThread;

    public AudioEngine(Context context, AudioOutputCallback audioOutput)
    {
        this.audioDevice = AudioProcessor.getInstance().enableSystemAEC().init(context,this, PcmSampleRate.PCM_16K, 640);

        // The encoder runs at 16000 Hz with quality 8, the same rate as the PCM_16K given to the
        // processor, so captured frames need no resampling.
        this.speexEncoder = new SpeexEncoderWrapper(AudioSampleRate.PCM_16K.value(), 8);

        this.mixer =new JitterBufferManager();
        this.audioOutput = audioOutput;

    }

    @Override
    public void SetAudioOutput4AudioMessage(AudioOutputCallback audioMessageOutput)
    {
        this.audioMessageOutput=audioMessageOutput;
    }

    @Override
    public JitterBufferManager getMixer() {
        return mixer;
    }

    @Override
    public short[] Play(String id, List<byte[]> encodedDataList) {
        return mixer.Play(id,encodedDataList);
    }

    /**
     * Returns 0 and ignores the data, because captured audio is pulled by the capture thread
     * through getFilterData.
     */
    @Override
    public int onRecordAudioData(byte[] aecAudio, int aecSize, byte[] imfo)
    {
        return 0;
    }

    @Override
    public void start() {
        // Locking on the mixer serialises start and stop, and the isRunning check stops a second
        // start from creating another capture thread.
        synchronized (this.mixer) {
            if (super.isRunning()) {
                return;
            }

            this.audioDevice.start(true,true);

            super.start();

            // The capture loop polls for filtered data, sleeps 10 ms when none is ready, and ends
            // when the running flag clears after super.stop().
            this.captureThread =new Thread("getAecDataThread")
            {
                @Override
                public void run()
                {
                    while (AudioEngine.super.isRunning())
                    {
                        //此处对录音数据进行拦截，自定义处理
                        byte[] filterData= audioDevice.getFilterData();//经过滤处理后的录音数据
                        if(filterData!=null)
                        {
                            // Bytes become 16-bit samples before encoding, and a null from Encode
                            // (non-positive length) means no frame is sent to either output.
                            short[] currentData=AudioByteUtils.bytesToShort(filterData,0,filterData.length);
                            byte[] currentEncodedData= speexEncoder.Encode(currentData);
                            if ((currentEncodedData != null)) {
                                if (audioOutput != null) {
                                    audioOutput.outputEncodedAudioData(currentEncodedData);
                                }
                                if (audioMessageOutput != null) {
                                    audioMessageOutput.outputEncodedAudioData(currentEncodedData);
                                }
                            }
                        }
                        else
                            SystemClock.sleep(10);


                    }
                }
            };

            this.captureThread.start();
        }
    }

    @Override
    public void stop() {
        synchronized (this.mixer) {
            if (!super.isRunning()) {
                return;
            }
            // The thread is interrupted and its reference dropped under the lock, so the next
            // start can create a fresh thread.
            captureThread.interrupt();
            captureThread=null;

            super.stop();

            this.audioDevice.stop();
        }
    }


    @Override
    protected void cycleThread() {
        while (super.isRunning()) {
            // A null frame means nothing is ready to mix yet, so the loop waits 10 ms and asks
            // again.
            short[] currentMixedData= this.mixer.GetNextMixedFrame();
            if (currentMixedData == null) {
                SystemClock.sleep(10);
                continue;
            }
            byte[] obj=AudioByteUtils.shortToBytes(currentMixedData);
            // A false result means the device did not take the frame, and it is retried every 10
            // ms until accepted, so this loop stalls rather than dropping frames.
            while(!this.audioDevice.putPlayData(obj,obj.length))
            {
                SystemClock.sleep(10);
            }
        }

    }

    @Override
    public boolean isRecordWorking() {
        return super.isRunning();
    }

    @Override
    public void ClearPlayBuffer()
    {
        audioDevice.ClearPlayBuffer();
    }

    @Override
    public void setMaxVoiceListener(IMaxVoiceListener listener) {
    }

    @Override
    public void enableMicrophone() {
        audioDevice.enableMicrophone();
    }

    @Override
    public void disableMicrophone() {
        audioDevice.disableMicrophone();
    }
}
