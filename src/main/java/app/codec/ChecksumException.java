/*
 * Checked exception for a checksum failure, handled as a FormatException and built from a message.
 */
package app.codec;

public class ChecksumException extends FormatException {
	
	public ChecksumException(String format) {
		super(format);
	}
}
