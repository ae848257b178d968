/*
 * Declares a voice-message controller. Capture produces an AudioMessage that send delivers to a
 * user, and received messages arrive through onAudioMessageReceived and the handler set by
 * setAudioMessageHandler.
 */
package com.mivetec.omcs.shortMessages;

public interface IAudioMessageController
{
	boolean isInitialized();

	boolean isCapturing();

	// //////////////////////////////// send
	void initialize();

	void startCapture() throws Exception;

	AudioMessage stopCapture();

	void send(AudioMessage audio, String destUserID);

	void dispose();

	IAudioMessagePlayer getAudioMessagePlayer();

	// ///////////////////////////// recv

	void setAudioMessageHandler(IAudioMessageHandler audioHandler);

	void onAudioMessageReceived(AudioMessage audioMessage);
}
