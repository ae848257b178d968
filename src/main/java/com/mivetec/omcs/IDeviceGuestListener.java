/*
 * Notified when a guest connects to or disconnects from one of this side's multimedia devices.
 */
package com.mivetec.omcs;

public interface IDeviceGuestListener {
  void onDeviceConnected(String guestId,MultimediaDeviceType deviceType);
  void onDeviceDisconnected(String guestId,MultimediaDeviceType deviceType);
}
