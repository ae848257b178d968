/*
 * Wraps a native Speex decoder handle, turning each encoded frame into one frame of PCM samples;
 * finalize releases the handle.
 */
package com.mivetec.omcs.core;

class SpeexDecoder {
    private Long handle=new Long(  0);
    private int frameSize;
    private short[] silence;
    
    public SpeexDecoder(int iSamplingRate) {
        // The frame holds 20 ms of samples, so 8000 Hz gives 160.
        frameSize = iSamplingRate / (1000/20);
        silence = new short[frameSize];
        handle = Speex.SpeexDecoderInit(iSamplingRate);
    }
    
    @Override
    public void finalize(){
    	Speex.SpeexDecoderDestory(handle);
		handle = new Long( 0);
    }

    public short[] Decode(byte[] input) {
    	if(input.length==0){
    		// Every empty input returns the same shared all-zero array.
    		return silence;
    	}
    	
        short[] result = new short[frameSize];
        Speex.SpeexDecoderDecode(handle, input, input.length, result);
        return result;
    }
}
