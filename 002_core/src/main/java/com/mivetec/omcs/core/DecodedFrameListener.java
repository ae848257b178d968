package com.mivetec.omcs.core;

import android.graphics.Bitmap;

interface DecodedFrameListener {
	void onDecodedFrame(Bitmap frame);
}
