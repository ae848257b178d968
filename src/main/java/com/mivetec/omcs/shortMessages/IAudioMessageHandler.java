/*
 * Single-method callback for consuming a received AudioMessage.
 */
package com.mivetec.omcs.shortMessages;

public interface IAudioMessageHandler
{
	void handleAudioMessage(AudioMessage audioMessage);
}
