package com.mivetec.omcs;

import android.util.Size;

/**
 * The desktop device callback.
 */
public interface IDesktopConnectorCallback {

    /**
     * Occur when the output status of the owner's desktop device changed.
     * @param started is the desktop device started for outputting
     */
     void OnOwnerOutputChanged(boolean started);

    /**
     * Occur when the screen resolution of the owner's desktop device changed.
     * @param resolution the new resolution
     */
     void OnOwnerScreenResolutionChanged(Size resolution);
}
