/*
 * Identifies the platform a peer runs on, each with its own numeric code.
 */
package com.mivetec.omcs;

public enum MachineType {
    DotNET(0),
    Android(1),
    IOS(2),
    Unknown(3);

    private int code;

    private MachineType(int code) {
        this.code = code;
    }


}
