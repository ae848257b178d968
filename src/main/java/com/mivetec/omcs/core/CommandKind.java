/*
 * Lists three command kinds, each with a fixed int code returned by value().
 */
package com.mivetec.omcs.core;

enum CommandKind {
	DataLackStatis(0), MicroPhoneQuery(1), ChangeOwnerOutput(2);

	CommandKind(int type) {
		this.type = type;
	}

	public int value() {
		return this.type;
	}

	private int type;
}
