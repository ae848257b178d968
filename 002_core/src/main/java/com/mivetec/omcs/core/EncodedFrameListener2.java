package com.mivetec.omcs.core;

interface EncodedFrameListener2
{
	void onEncodedFrame(byte[] encodedFrame);
}
