/*
 * Receives the raw audio bytes that an IMicrophoneCapturer pushes in once it has been started.
 */
package com.mivetec.omcs;

public interface IAudioInjector {

    void injectAudioData(byte[] audioData);

}
