/*
 * The two video codecs, H264 and H265, with codes 0 and 1.
 */
package com.mivetec.omcs;

public enum VideoCodecType {
    //H264
   H264(0),
   H265(1);

    private int code;
    private VideoCodecType(int code) {
        this.code=code;
    }
}
