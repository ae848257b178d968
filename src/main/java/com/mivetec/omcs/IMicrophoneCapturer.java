/*
 * Custom microphone source that pushes audio into the given IAudioInjector after start, until stop
 * is called.
 */
package com.mivetec.omcs;

public interface IMicrophoneCapturer {

    void start(IAudioInjector injector);

    void stop();

}
