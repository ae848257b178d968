/*
 * Audio device contract used by the connectors: Play takes one source's received frames and
 * returns short samples, alongside start and stop, microphone toggles, play-buffer clearing and
 * listener hooks.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.IMaxVoiceListener;

import java.util.List;

interface AudioDevice {

    public void setMaxVoiceListener(IMaxVoiceListener listener);

    public void SetAudioOutput4AudioMessage(AudioOutputCallback callback);

    public JitterBufferManager getMixer();

    public short[] Play(String sourceID,List<byte[]> audioFrames);

    public void start();

    public void stop();

    public boolean isRecordWorking();

    public void ClearPlayBuffer();

    void enableMicrophone();

    void disableMicrophone();
}
