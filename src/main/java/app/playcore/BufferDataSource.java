/*
 * In-memory DataSource: it keeps a view of the remaining bytes of a ByteBuffer and feeds one byte
 * range of it to several digests.
 */
package app.playcore;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class BufferDataSource implements DataSource {
    public final ByteBuffer buffer;

    public BufferDataSource(ByteBuffer buffer) {
        // slice() makes index 0 the caller's current position and sets capacity to the bytes
        // remaining, and size() reports that capacity.
        this.buffer = buffer.slice();
    }

    @Override
    public final void updateDigests(MessageDigest[] messageDigest, long start, int end) throws IOException {
        ByteBuffer sub;
        synchronized (buffer) {
            ((Buffer) buffer).position((int) start);
            ((Buffer) buffer).limit((int) start + end);
            sub = buffer.slice();
        }

        for (MessageDigest digestUpdater : messageDigest) {
            ((Buffer) sub).position(0);
            digestUpdater.update(sub);
        }
    }

    @Override
    public final long size() {
        return (long) buffer.capacity();
    }
}
