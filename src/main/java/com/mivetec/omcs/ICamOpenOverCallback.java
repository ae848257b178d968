/*
 * Callback reporting that the camera opened, or the exception that made opening it fail.
 */
package com.mivetec.omcs;

public interface ICamOpenOverCallback {
  void cameraHasOpened();
  void cameraOpenFailed(Exception ex);
}
