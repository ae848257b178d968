/*
 * Unchecked, so callers need not declare it; its message is fixed.
 */
package com.mivetec.omcs.core;

/**
 * 消息响应超时异常
 */
class ResponseTimeoutException extends RuntimeException {

	private static final long serialVersionUID = -4018407465929343532L;

	public ResponseTimeoutException() {
		super("response timeout");
	}
}
