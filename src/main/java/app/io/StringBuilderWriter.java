/*
 * A Writer that appends to an in-memory StringBuilder; toString returns all the text written so
 * far.
 */
package app.io;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {
	
	private static final long serialVersionUID = -146927496096066153L;
	
	private final StringBuilder builder;

	public StringBuilderWriter(int capacity) {
		this.builder = new StringBuilder(capacity);
	}

	@Override
	public String toString() {
		return builder.toString();
	}

	@Override
	public void write(String value) {
		// Null strings and arrays are skipped here, while append hands null to StringBuilder,
		// which adds the text "null".
		if (value != null) {
			builder.append(value);
		}
	}

	@Override
	public void write(char[] value, int offset, int length) {
		if (value != null) {
			builder.append(value, offset, length);
		}
	}

	@Override
	public Writer append(char value) {
		builder.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value) {
		builder.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value, int start, int end) {
		builder.append(value, start, end);
		return this;
	}

	@Override
	public void flush() {}

	/**
	 * close does nothing, so writes after close still succeed.
	 */
	@Override
	public void close() {}
}
