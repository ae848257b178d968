/*
 * Plays an AudioMessage, can stop it, and reports the outcome through IAudioPlayerCallback.
 */
package com.mivetec.omcs.shortMessages;

public interface IAudioMessagePlayer
{
	boolean isPlaying();

	/**
	 * Interface fields are implicitly public static final, so this is a shared constant of 1.
	 */
	float maxAmplifier = 1;

	void play(AudioMessage msg);

	void stop();

	void setAudioPlayerCallback(IAudioPlayerCallback audioPlayerCallback);
}
