/*
 * Wraps a Speex encoder handle and encodes one PCM frame per call into a reused buffer, returning
 * a copy trimmed to the encoded length.
 */
package com.mivetec.omcs.core;

class SpeexEncoderWrapper {
	private Long encoderHandle = new Long(0);
	private byte[] encodedBuffer;
	public SpeexEncoderWrapper(int iSamplingRate,int iQuality)
	{
		// Example: at 16000 Hz a frame is 320 samples (20 ms) and maxLenOfEncoded is 320*200/160 =
		// 400 bytes; at 8000 Hz these are 160 and 200.
		int frameSize=iSamplingRate/50;
		//frameSize：16000：320；
		//frameSize：8000：160；

		//最大压缩结果按200/160估算，即5/4
		int maxLenOfEncoded=(frameSize*200/160);//存放压缩结果的最大可能长度

		encoderHandle = Speex.SpeexEncoderInit(iSamplingRate,maxLenOfEncoded, iQuality);
		encodedBuffer = new byte[maxLenOfEncoded];
	}

	@Override
	public void finalize()
	{
		Speex.SpeexEncoderDestory(encoderHandle);
		encoderHandle = new Long(0);
	}

	public byte[] Encode(short[] input)
	{
		int len=Speex.SpeexEncoderEncode(encoderHandle, input, encodedBuffer) ;
		// A non-positive length from the encoder gives null, which callers treat as no frame.
		if (len <= 0) return null;
		byte[] result= new byte[len];
		System.arraycopy(encodedBuffer,0, result, 0, len);
		return  result;
	}
}
