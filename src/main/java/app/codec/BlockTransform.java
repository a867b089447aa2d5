/*
 * Contract for a block transform that is set up for a direction and parameters, then works one
 * block at a time.
 */
package app.codec;

public interface BlockTransform {
	
	void init(boolean encrypt, CipherParams params);

	int getBlockSize();

	int transform(byte[] in, int inOffset, byte[] out, int outOffset);

	void reset();
}
