/*
 * Mutable holder for an IP address string and a port number, which start as null and 0.
 */
package com.mivetec.omcs.communicate.common;

public class AgileIPE {
  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  private String ip;
  private int port;


}
