/*
 * Unchecked exception with the fixed message "response timeout", declared by the synchronous send
 * in BaseOutter.
 */
package com.mivetec.omcs.communicate.core.Basic;

class ResponseTimeoutException extends RuntimeException{

	private static final long serialVersionUID = -4018407465929343532L;
	public ResponseTimeoutException(){
		super("response timeout");
	}	
}
