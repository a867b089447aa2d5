/*
 * Codec exception subtype for malformed input, built from a message alone.
 */
package app.codec;

public class FormatException extends CodecException {
	
	public FormatException(String msg) {
		super(msg);
	}
}
