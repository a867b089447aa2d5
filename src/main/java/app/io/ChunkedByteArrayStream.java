/*
 * Collects written bytes in a list of growing chunks, so growth never copies earlier data, and
 * joins them only when toByteArray is called. The current chunk and bufferOffset, the total length
 * of earlier chunks, give the write position as count minus bufferOffset. Both writes and
 * toByteArray lock on the stream.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteArrayStream extends OutputStream {
	
	private static final byte[] EMPTY_BYTES = new byte[0];
	
	private final List<byte[]> buffers = new ArrayList<byte[]>();
	
	private int bufferIndex;
	
	private int bufferOffset;
	
	private int count;
	
	private byte[] buffer;
	
	public ChunkedByteArrayStream() {
		this(1024);
	}
	
	public synchronized byte[] toByteArray() {
		
		if (this.count == 0) {
			return EMPTY_BYTES;
		}
		
		byte[] newBuffer = new byte[this.count];
		int offset = 0;
		int remaining = this.count;
		for (byte[] buffer : buffers) {
			// Only the last chunk may be partly filled, so copying stops once count bytes have
			// been taken.
			int count = Math.min(buffer.length, remaining);
			System.arraycopy(buffer, 0, newBuffer, offset, count);
			offset += count;
			remaining -= count;
			if (remaining == 0) {
				break;
			}
		}
		
		return newBuffer;
	}
	
	@Override
	@Deprecated
	public String toString() {
		return new String(toByteArray(), Charset.defaultCharset());
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
		
		// The off + len < 0 test catches int overflow when both values are large.
		if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
			
			throw new IndexOutOfBoundsException();
		} 
		else if (len == 0) {
			return;
		}
		
		synchronized (this) {
			int newCount = this.count + len;
			int remaining = len;
			int inBufferPos = this.count - this.bufferOffset;
			while (remaining > 0) {
				// Fills the rest of the current chunk and then asks for a new one. With the
				// default 1024 and 3000 bytes written at once, 1024 fit, allocateBuffer(3000)
				// makes a chunk of max(2048, 3000) = 3000, and the other 1976 bytes go there.
				int copyLength = Math.min(remaining, this.buffer.length - inBufferPos);
				System.arraycopy(b, off + len - remaining, this.buffer, inBufferPos, copyLength);
				remaining -= copyLength;
				if (remaining > 0) {
					allocateBuffer(newCount);
					inBufferPos = 0;
				}
			}
			this.count = newCount;
		}
	}
	
	@Override
	public void close() throws IOException{
		
	}
	
	public ChunkedByteArrayStream(int initSize) {
		if (initSize < 0) {
			throw new IllegalArgumentException("Negative initial size: "
			        + initSize);
		}
		
		synchronized (this) {
			allocateBuffer(initSize);
		}
	}
	
	@Override
	public synchronized void write(int b) {
		int inBufferPos = this.count - this.bufferOffset;
		if (inBufferPos == this.buffer.length) {
			allocateBuffer(this.count + 1);
			inBufferPos = 0;
		}
		this.buffer[inBufferPos] = (byte) b;
		this.count++;
	}
	
	private void allocateBuffer(int bytesNeeded) {
		if (this.bufferIndex < (this.buffers.size() - 1)) {
			this.bufferOffset += this.buffer.length;
			this.bufferIndex++;
			this.buffer = buffers.get(bufferIndex);
		} else {
			int newBufferSize;
			if (this.buffer == null) {
				newBufferSize = bytesNeeded;
				this.bufferOffset = 0;
			} else {
				// Doubles the current chunk unless bytesNeeded minus this chunk's start offset is
				// larger. With an initial size of 0, write(int) gets max(0, 1) = 1.
				newBufferSize = Math.max(this.buffer.length << 1, bytesNeeded - this.bufferOffset);
				this.bufferOffset += this.buffer.length;
			}
			this.bufferIndex++;
			this.buffer = new byte[newBufferSize];
			this.buffers.add(this.buffer);
		}
	}
}
