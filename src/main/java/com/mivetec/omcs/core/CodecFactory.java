/*
 * Builds the MediaCodec-based video encoder and the video decoder, printing any constructor
 * exception and returning null instead, so callers must handle a null codec, as VideoEncodeThread
 * does through isValid.
 */
package com.mivetec.omcs.core;

import android.content.Context;

class CodecFactory {

	  public static FrameEncoder createEncoder(int width, int height,int framerate, int nCqp, EncodedVideoFrameListener callback)
	  {
		  try{
			  return new MediaCodecVideoEncoder(width, height, framerate,nCqp,callback);
		  }catch(Exception ex){
			  ex.printStackTrace();
			  return null;
		  }
	  }
	  
	  public static VideoDecoder createDecoder(Context ctx ,int width, int height, boolean swapRB, DecodedFrameListener callback)
	  {
		  try{
			  return new VideoDecoderImpl(ctx, width, height, swapRB,callback);
		  }catch(Exception ex){
			  ex.printStackTrace();
			  return null;
		  }
	  }
	  
}
