/*
 * Camera rotations in degrees, passed to setCameraRotateAngle.
 */
package com.mivetec.omcs;

public enum RotateAngle {
  R0(0),
  R90(90),
  R180(180),
  R270(270);

  private int angle;

  private RotateAngle(int angle) {
    this.angle = angle;
  }


  public int value() {
    return this.angle;
  }

  /**
   * Matches by degrees, not by ordinal: 90 gives R90, but 45 or -90 gives null.
   */
  public static RotateAngle getRotateAngle(int code) {
    for (RotateAngle type : RotateAngle.values()) {
      if (type.value() == code)
        return type;
    }
    return null;
  }
}
