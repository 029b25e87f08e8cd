package com.jalrivik.billing.util;

/**
 * Base64 as Utils stores its files, handed on to the platform's codec: encode writes one line
 * without breaks, decode throws Base64DecoderException on input that isn't base64.
 */
public class Base64 {
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Only the platform's message is kept, not its exception as the cause.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
