package com.mivetec.omcs.core;

/**
 * Remote-desktop view that takes a command sender and exposes its OMCSSurfaceView.
 */
public interface IDesktopSurfaceView {
    void setDesktopCommandSender(IDesktopCommandSender sender);
    OMCSSurfaceView getOMCSSurfaceView();

}
