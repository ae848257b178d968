/*
 * Reports whether playback of an AudioMessage ran to its end or was interrupted.
 */
package com.mivetec.omcs.shortMessages;

public interface IAudioPlayerCallback
{
	void playFinished(AudioMessage message);

	void playInterrupted(AudioMessage message);
}
