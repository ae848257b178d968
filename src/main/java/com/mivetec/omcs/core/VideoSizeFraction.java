/*
 * Plain holder pairing a numerator and denominator with an optional Android Size; fields are
 * public and default to 0 and null.
 */
package com.mivetec.omcs.core;

import android.util.Size;

public class VideoSizeFraction {

    public VideoSizeFraction()
    {
    }

    public VideoSizeFraction(int numerator, int denominator)
    {
        this.Numerator = numerator;
        this.Denominator = denominator;
    }

    public VideoSizeFraction(int numerator, int denominator, Size videoSize)
    {
        this.Numerator = numerator;
        this.Denominator = denominator;
        this.VideoSize = videoSize;
    }

    public int Numerator = 0;
    public int Denominator = 0;
    /**
     * Left null by the no-argument and two-argument constructors.
     */
    public Size VideoSize;
}
