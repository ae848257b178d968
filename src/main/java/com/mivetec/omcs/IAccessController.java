package com.mivetec.omcs;

/**
 * 设备访问控制
 */
public interface IAccessController {

  /**
   * 是否允许连接
   * @param guestID 主控端标识
   * @param deviceType 待连接设备类型
   * @return 是否允许连接
   */
  boolean AllowAccess(String guestID,MultimediaDeviceType deviceType);
}
