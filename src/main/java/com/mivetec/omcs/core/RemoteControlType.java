/*
 * Remote control command kinds, each with a fixed numeric code returned by value().
 */
package com.mivetec.omcs.core;

enum RemoteControlType {
   DesktopQuery(0),//请求桌面数据
   KeyboardCommand(1),//发送键盘命令
   MouseCommand(2),//发送鼠标命令
   MouseMove(3),//移动鼠标
   MouseWheel(4),//发送鼠标滚轮命令
   KeyboardCommand2020(5),//发送键盘命令（20/20方式）
   MouseDoubleClick(6),//双击鼠标
   ChangeOwnerOutput(11),
   ChangeOwnerEncodeQuality(12),
   ChangeOwnerAllowControl(13),
   ChangeOwnerZoomCoef(14),
   RequestIFrame(15),
   GoToMainDesktop(21),
   GoBack(22),
   GoToRunningAppList(23);
  
  /**
   * Codes skip 7–10 and 16–20, so ordinal() stops matching value() from ChangeOwnerOutput on.
   */
  private int type;

  private RemoteControlType(int value) {
    this.type = value;
  }

  public int value() {
    return this.type;
  }
}
