/*
 * Wraps a native Speex encoder handle and turns arrays of PCM samples into encoded byte frames.
 */
package com.mivetec.omcs.core;

class SpeexEncoder {

    private byte[] encodedBuffer;
    private Long encoderHandle = Long.valueOf(0);

    public SpeexEncoder(int iSamplingRate, int iQuality) {
        int maxLenOfEncoded = 400;
        // iSamplingRate / 100 is the sample count of 10 ms, such as 160 at 16000 Hz, and 400 bytes
        // caps each output and sizes the reused buffer.
        encoderHandle = Speex.SpeexEncoderInit2(iSamplingRate, iSamplingRate / 100, maxLenOfEncoded, iQuality);
        encodedBuffer = new byte[maxLenOfEncoded];
    }

    /**
     * The native handle is freed only when the object is garbage collected.
     */
    @Override
    public void finalize() {
        Speex.SpeexEncoderDestory(encoderHandle);
        encoderHandle = Long.valueOf(0);
    }

    public byte[] Encode(short[] input) {
        int len = Speex.SpeexEncoderEncode(encoderHandle, input, encodedBuffer);
        // No frame is complete yet.
        if (len <= 0) return null;
        // Copied out because the next call reuses encodedBuffer.
        byte[] result = new byte[len];
        System.arraycopy(encodedBuffer, 0, result, 0, len);
        return result;
    }
}
