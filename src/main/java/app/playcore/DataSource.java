/*
 * Contract for a byte source of known size that feeds a byte range into digests.
 */
package app.playcore;

import java.io.IOException;
import java.security.MessageDigest;

public interface DataSource {
    void updateDigests(MessageDigest[] messageDigest, long start, int end) throws IOException;
    long size();
}
