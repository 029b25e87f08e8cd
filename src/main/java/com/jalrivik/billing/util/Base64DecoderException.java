package com.jalrivik.billing.util;

/**
 * Thrown by {@link Base64#decode(byte[])} when the input is not base64.
 */
public class Base64DecoderException extends Exception {
	/**
	 * Only the message is carried; there is no cause.
	 */
	public Base64DecoderException(String message) {
		super(message);
	}
}
