/*
 * Gives the last video image as an Android Bitmap.
 */
package com.mivetec.omcs;

import android.graphics.Bitmap;

public interface IVideoConnector {

    Bitmap getLastImage();
}
