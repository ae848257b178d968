/*
 * Kinds of reported events, each mapped to a fixed integer code.
 */
package com.mivetec.omcs.core;

enum ReportEventType
{
    DataLackStatis(0),

    MicroPhoneQuery(1),

    ChangeOwnerOutput(2);

    private int code;
    ReportEventType(int type)
    {
        this.code = type;
    }

    public int value()
    {
        return  this.code;
    }
}
