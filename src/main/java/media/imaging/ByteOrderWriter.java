/*
 * Output stream that writes shorts and ints byte by byte in a byte order that can be changed
 * between calls. Array writes go straight to the wrapped stream.
 */
package media.imaging;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class ByteOrderWriter extends FilterOutputStream {
    /**
     * A separate reference to the wrapped stream that every write goes through directly.
     */
    public final OutputStream out;
    public ByteOrder byteOrder;

    public ByteOrderWriter(OutputStream out, ByteOrder byteOrder) {
        super(out);
        this.out = out;
        this.byteOrder = byteOrder;
    }

    /**
     * Forwarding whole arrays avoids FilterOutputStream's default of writing one byte at a time.
     */
    @Override
    public void write(byte[] bytes) throws IOException {
        this.out.write(bytes);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        this.out.write(bytes, offset, length);
    }

    /**
     * Writes the low two bytes: 0x1234 becomes 34 12 in little-endian and 12 34 in big-endian. Any
     * other byteOrder, including null, writes nothing.
     */
    public void writeShort(short value) throws IOException {
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            this.out.write((value >>> 0) & 255);
            this.out.write((value >>> 8) & 255);
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            this.out.write((value >>> 8) & 255);
            this.out.write((value >>> 0) & 255);
        }

    }

    /**
     * Same scheme as writeShort but over four bytes, so 0x01020304 in little-endian is written as
     * 04 03 02 01.
     */
    public void writeInt(int value) throws IOException {
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            this.out.write((value >>> 0) & 255);
            this.out.write((value >>> 8) & 255);
            this.out.write((value >>> 16) & 255);
            this.out.write((value >>> 24) & 255);
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            this.out.write((value >>> 24) & 255);
            this.out.write((value >>> 16) & 255);
            this.out.write((value >>> 8) & 255);
            this.out.write((value >>> 0) & 255);
        }

    }
}
