package com.mivetec.omcs;

/**
 * Code 0 is NV21 frames, code 1 is H264 data; there is no accessor.
 */
public enum VideoDataType {
    NV21(0),    //YUV 420 SP (NV21)
    H264(1);    //H264

    private int code;
    private VideoDataType(int code) {
        this.code=code;
    }
}
