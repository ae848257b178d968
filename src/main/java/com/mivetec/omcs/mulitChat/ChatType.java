/*
 * Pairs each chat kind with its wire code, Audio as 0 and Video as 1, and maps a code back to its
 * kind.
 */
package com.mivetec.omcs.mulitChat;

public enum ChatType
{
    /**
     *  语音
     */
    Audio(0),
    /**
     *  视频
     */
    Video(1);

    private  int typeCode;

    ChatType(int type)
    {
        this.typeCode = type;
    }

    public int value()
    {
        return this.typeCode;
    }

    /**
     * Scans the constants in order; a code that matches none, such as 2, returns null rather than
     * throwing.
     */
    public static ChatType getActionTypeByCode(int code)
    {
        for (ChatType type : ChatType.values())
        {
            if (type.value() == code) return type;
        }
        return null;
    }
}
