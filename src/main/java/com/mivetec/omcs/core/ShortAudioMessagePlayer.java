/*
 * Plays short audio messages through the audio device's mixer, using one named jitter buffer
 * reserved for this player. If a message is still in the buffer, play clears it and reports it
 * interrupted before queueing the new one. The buffer reports back to playFinished, which passes
 * the event on for the current message.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.shortMessages.AudioMessage;
import com.mivetec.omcs.shortMessages.IAudioMessagePlayer;
import com.mivetec.omcs.shortMessages.IAudioPlayerCallback;

class ShortAudioMessagePlayer implements IAudioMessagePlayer, PlayFinishedListener {
    private IAudioPlayerCallback callback;

    public ShortAudioMessagePlayer(AudioDevice device) {
        this.device = device;
        // bufferName is set by a field initializer, and Java runs field initializers before the
        // constructor body, so it already has its value here even though it is declared further
        // down.
        LinePlayBuffer buffer = this.device.getMixer().PrepairFiexedJitterBuffer(bufferName, 3050);
        buffer.setAudioPlayCallback(this);
    }

    public void setAudioPlayerCallback(IAudioPlayerCallback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        return !device.getMixer().IsJitterBufferEmpty(bufferName);
    }

    private String bufferName = "_ShortAudioMessage";
    private AudioDevice device;

    private AudioMessage currentMessage;

    public void play(AudioMessage msg) {
        //如果当前正在播放，则强制停止，并触发打断事件
        if (!device.getMixer().IsJitterBufferEmpty(bufferName)) {
            device.getMixer().ClearJitterBuffer(bufferName);
            if (callback != null) {
                callback.playInterrupted(currentMessage);
            }
        }
        currentMessage = msg;
        device.getMixer().Play(bufferName, currentMessage.audioList);
    }

    @Override
    public void stop() {
        // Clears both buffers without calling playInterrupted or playFinished.
        device.getMixer().ClearJitterBuffer(bufferName);
        device.ClearPlayBuffer();
    }

    public void dispose() {
        device.getMixer().RemoveBuffer(bufferName);
    }

    @Override
    public void playFinished(String lineId) {
        // Forwards only when the finished line is this player's own buffer, compared by reference
        // with ==.
        if (lineId == bufferName && callback != null) {
            callback.playFinished(currentMessage);
        }
    }

}
