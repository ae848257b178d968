/*
 * Declares native Speex encoder and decoder routines backed by the speex library. Each Init method
 * returns a native handle as a long. That handle is passed to the encode or decode call and
 * released by the matching Destory method.
 */
package com.mivetec.omcs.core;

class Speex {
	static {
		// Runs once at class initialization; if the library can't be found, an
		// UnsatisfiedLinkError is thrown.
		System.loadLibrary("speex");
	}

	public native static long SpeexEncoderInit(int quality, int compression,
			int sampleRate);

	public native static long SpeexEncoderInit2(int vbr_enabled, int quality,
			int compression, int sampleRate);

	public native static int SpeexEncoderEncode(long speexEncoder,
			short[] samples, byte[] bytes);

	public native static void SpeexEncoderDestory(long speexEncoder);

	public native static long SpeexDecoderInit(int sampleRate);

	public native static long SpeexDecoderInit2(int sampleRate,
			int enhanceEnabled);

	public native static void SpeexDecoderDecode(long speexDecoder,
			byte[] encodedBytes, int length, short[] decodedBytes);

	public native static void SpeexDecoderDestory(long speexDecoder);
	
	public native static boolean GetYuvState();
	
	public native static boolean GetIsGlobalAudio();
	
	public native static void SetIsGlobalAudio(boolean flag);
}
