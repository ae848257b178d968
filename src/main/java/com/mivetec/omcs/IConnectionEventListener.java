/*
 * Notified when the server connection drops, when rebuilding it starts, and with the LogonResponse
 * of the re-logon that follows.
 */
package com.mivetec.omcs;

import com.mivetec.omcs.communicate.common.LogonResponse;

public interface IConnectionEventListener {
  void connectionInterrupted();
  void connectionRebuildStart();
  void relogonCompleted(LogonResponse response);
}
