/*
 * Desktop capture source that takes a frame callback, reports its size and can be started and
 * stopped.
 */
package com.mivetec.omcs.core;

import android.util.Size;

public interface IDesktopRecorder {
    void setDesktopCallback(IDesktopCallback dc);
    Size getDesktopSize();
    void start();
    void stop();
}
