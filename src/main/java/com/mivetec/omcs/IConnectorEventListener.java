/*
 * Reports the result of a guest's connect attempt and, later, why that connection ended.
 */
package com.mivetec.omcs;

public interface IConnectorEventListener {
  //主控端/用户端尝试连接设备端的结果
  void  connectEnded(ConnectResult connectResult);
  //连接断开时触发
  void disconnected(ConnectorDisconnectedType connectorDisconnectedType);
}
