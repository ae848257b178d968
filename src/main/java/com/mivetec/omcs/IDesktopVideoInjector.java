/*
 * Receives captured desktop frames as Bitmaps pushed in by an IDesktopCapturer.
 */
package com.mivetec.omcs;

import android.graphics.Bitmap;

public interface IDesktopVideoInjector {

    void injectDesktopVideoData(Bitmap desktopVideoData);

}
