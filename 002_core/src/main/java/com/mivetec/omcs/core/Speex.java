package com.mivetec.omcs.core;

class Speex {
	static {
		// The native library loads once, on first use of the class. If it is missing, that first
		// use fails with an error.
		System.loadLibrary("speex2020");
	}

	public static native long SpeexDecoderInit(long isWB);

	public static native void SpeexDecoderDecode(long handle, byte[] encbytes,
			int encsize, short[] outshortar);

	public static native void SpeexDecoderDestory(long handle);

	public static native long SpeexEncoderInit(int samplingRate, int maxEncodedLen, int quality);

	public static native int SpeexEncoderEncode(long handle, short[] inshortar,
			byte[] outbytes);

	public static native void SpeexEncoderDestory(long handle);

	public static native boolean GetYuvState();

	public static native boolean GetIsGlobalAudio();

	public static native void SetIsGlobalAudio(boolean isGlobalAudio);

}
