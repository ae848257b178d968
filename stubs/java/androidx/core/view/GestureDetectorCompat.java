/*
 * Stand-in for androidx.core.view.GestureDetectorCompat, which Maven Central serves only inside
 * the androidx.core AAR. It has the three members DesktopSurfaceView calls and hands each on to
 * android.view.GestureDetector. An Android build that takes AARs may use androidx.core instead.
 */
package androidx.core.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureDetectorCompat {
    private final GestureDetector detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        detector.setOnDoubleTapListener(listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
