package com.mivetec.omcs.core;

class CommandCode {

	/**
	 * Each name embeds its own value, so renumbering a code means renaming it too.
	 */
	public static final int CODE_102 = 102;

	public static final int CODE_110 = 110;

	public static final int CODE_112 = 112;

	public static final int CODE_113 = 113;

	public static final int CODE_121 = 121;

	public static final int CODE_122 = 122;

	public static final int CODE_108 = 108;

	public static final int CODE_107 = 107;

	public static final int CODE_103 = 103;

	public static final int CODE_106 = 106;

	public static final int CODE_104 = 104;

	public static final int CODE_105 = 105;

	public static final int CODE_127 = 127;

	public static final int CODE_132 = 132;

	public static final int CODE_133 = 133;

	public static final int CODE_134 = 134;

	public static final int CODE_135 = 135;

	public static final int CODE_136 = 136;

	public static final int CODE_137 = 137;

	public static final int CODE_138 = 138;

	public static final int CODE_124 = 124;

	public static final int CODE_123 = 123;

}
