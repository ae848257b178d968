package com.mivetec.omcs.core;

class AudioNotifyCode {
	/**
	 * The microphone owner's notice that its audio output was turned on or off.
	 */
	public static final int SetOwnerOutput = 0;
}
