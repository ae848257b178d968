/*
 * Holds fixed integer codes for message information types and contains no logic. Each constant is
 * a compile-time int, so callers compare values directly.
 */
package com.mivetec.omcs.core;

class CommandCode {

	/**
	 * The info types of CommandCodes, under the same names.
	 */
	public static final int SESSION_BUILT = 102;

	public static final int CODE_110 = 110;

	public static final int DEVICE_NOTIFY = 112;

	public static final int AUDIO_FRAME = 113;

	public static final int QUERY_GROUP_MEMBERS = 121;

	public static final int CHAT_GROUP_MEMBER_JOINED = 122;

	/**
	 * The constants are not in numeric order: 108, 107, 103 and others follow 121 and 122, so
	 * nothing may depend on declaration order.
	 */
	public static final int QUERY_OUTPUT_AUDIO = 108;

	public static final int DEVICE_COMMAND = 107;

	public static final int CONNECT_DEVICE = 103;

	public static final int VIDEO_FRAME = 106;

	public static final int DISCONNECT_DEVICE = 104;

	public static final int OWNER_DISCONNECT_GUEST = 105;

	public static final int WHITEBOARD_WORK = 127;

	public static final int AUDIO_MESSAGE = 132;

	public static final int ENCRYPTED_AUDIO_FRAME = 133;

	public static final int ENCRYPTED_CAMERA_FRAME = 134;

	public static final int ENCRYPTED_DESKTOP_FRAME = 135;

	public static final int ENCRYPTED_AUDIO_BROADCAST = 136;

	public static final int ENCRYPTED_CAMERA_BROADCAST = 137;

	public static final int ENCRYPTED_DESKTOP_BROADCAST = 138;

	/**
	 * 124 and 123 are declared after the encrypted codes, out of sequence.
	 */
	public static final int CHAT_GROUP_MEMBER_EXITED = 124;

	public static final int EXIT_CHAT_GROUP = 123;

}
