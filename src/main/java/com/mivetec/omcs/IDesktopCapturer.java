/*
 * Custom desktop capture source: started with an injector to push bitmaps into, it reports the
 * video size and is then stopped.
 */
package com.mivetec.omcs;

import android.util.Size;

public interface IDesktopCapturer {

    void start(IDesktopVideoInjector injector);

    Size getVideoSize();

    void stop();

}
