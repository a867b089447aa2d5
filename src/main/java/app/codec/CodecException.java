/*
 * Checked base exception for the codec package, built from a message alone.
 */
package app.codec;

public class CodecException extends Exception {
	
	private Throwable cause;
	
	public CodecException(String msg) {
		super(msg);
	}
	
	@Override
	public Throwable getCause() {
		return cause;
	}
}
