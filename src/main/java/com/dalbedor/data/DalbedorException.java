/*
 * Carries an int message resource id, not text, for the caller to look up.
 */
package com.dalbedor.data;

public class DalbedorException extends Exception {
	private static final long serialVersionUID = 2206550620556809738L;
	private int messageId;
	
	public DalbedorException(int id) {
		messageId = id;
	}
	
	public int getMessageId() {
		return messageId;
	}
}
