/*
 * Static helpers: one passes the maximum user ID length to the engine factory, the other reports
 * whether acoustic echo cancellation is supported.
 */
package com.mivetec.omcs;

import android.media.audiofx.AcousticEchoCanceler;

import com.mivetec.omcs.communicate.core.Basic.EngineFactory;

public class OmcsGlobalUtil {
  //设置 MachineID/UserID 的最大可用长度（双方必须一致）
  public static void setMaxLengthOfUserId(byte maxLengthOfUserID){
    EngineFactory.SetMaxLengthOfUserID(maxLengthOfUserID);
  }

  /**
   * Delegates to Android's AcousticEchoCanceler.isAvailable, so the answer depends on this device.
   */
  public static boolean isDeviceSupportAEC(){
    return AcousticEchoCanceler.isAvailable();
  }
}
