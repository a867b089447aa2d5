/*
 * Adapts a RandomAccessFile to the DataReader interface, so font tables can seek to an absolute
 * offset and then read big-endian values from the file. Every read advances the one shared file
 * pointer, so a seek has to come before the reads that depend on it.
 */
package app.font;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class RandomAccessDataReader extends DataReader
{

    private RandomAccessFile file = null;

    private File sourceFile = null;

    /**
     * Constructor.
     * 
     * @param theFile The file to read.
     * @param mode The file mode.
     * @throws FileNotFoundException If we cannot open the file.
     */
    RandomAccessDataReader(File theFile, String mode) throws FileNotFoundException
    {
        file = new RandomAccessFile(theFile, mode);
        sourceFile = theFile;
    }

    @Override
    public void seek(long position) throws IOException
    {
        // Positions are absolute byte offsets from the start of the file, as RandomAccessFile
        // defines them.
        file.seek(position);
    }

    @Override
    public long getPosition() throws IOException
    {
        return file.getFilePointer();
    }

    @Override
    public InputStream openInputStream() throws IOException
    {
        // Opens a separate stream at the start of the same file, independent of the current seek
        // position; the caller must close it.
        return new FileInputStream(sourceFile);
    }

    @Override
    public void close() throws IOException
    {
        file.close();
        // Clearing the field makes any read or seek after close fail rather than reach a closed
        // file.
        file = null;
    }

    @Override
    public long readLong() throws IOException
    {
        return file.readLong();
    }

    @Override
    public short readShort() throws IOException
    {
        return file.readShort();
    }

    @Override
    public int read() throws IOException
    {
        return file.read();
    }

    @Override
    public int readUnsignedShort() throws IOException
    {
        return file.readUnsignedShort();
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException
    {
        return file.read(b, offset, length);
    }
}
