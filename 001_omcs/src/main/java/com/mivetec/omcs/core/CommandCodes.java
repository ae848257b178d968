package com.mivetec.omcs.core;

/**
 * Command codes passed to CustomizeOutter send and query; ChatGroupEntrance uses
 * QUERY_GROUP_MEMBERS and EXIT_CHAT_GROUP. Changing a value changes the code sent.
 */
class CommandCodes {
    public static final int CMD_102 = 102;
    public static final int CMD_103 = 103;
    public static final int CMD_104 = 104;
    public static final int CMD_105 = 105;
    public static final int CMD_106 = 106;
    public static final int CMD_107 = 107;
    public static final int CMD_108 = 108;
    public static final int CMD_110 = 110;
    public static final int CMD_112 = 112;
    public static final int CMD_113 = 113;
    public static final int QUERY_GROUP_MEMBERS = 121;
    public static final int CMD_122 = 122;
    public static final int EXIT_CHAT_GROUP = 123;
    public static final int CMD_124 = 124;
    public static final int CMD_127 = 127;
    public static final int CMD_132 = 132;
    public static final int CMD_133 = 133;
    public static final int CMD_134 = 134;
    public static final int CMD_135 = 135;
    public static final int CMD_136 = 136;
    public static final int CMD_137 = 137;
    public static final int CMD_138 = 138;
    public static final int CMD_141 = 141;

}
