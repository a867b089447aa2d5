/*
 * Codec exception subtype for stream errors, built from a message alone.
 */
package app.codec;

public class StreamException extends CodecException {
	
	public StreamException(String msg) {
		super(msg);
	}
}
