/*
 * Lists the ways a guest-to-owner connection can end, telling which side dropped and whether it
 * disconnected on purpose.
 */
package com.mivetec.omcs;

public enum ConnectorDisconnectedType {
  //主控端/用户端断开
  GuestOffline(0),
  //被控端/设备端断开
  OwnerOffline(1),
  //主控端/用户端主动断开
  GuestActiveDisconnect(2),
  //被控端/设备端主动断开
  OwnerActiveDisconnect(3);

  private int code;

  private ConnectorDisconnectedType(int code) {
    this.code = code;
  }
}
