/*
 * Predicate contract over an object and two files that returns a boolean.
 */
package app.playcore;

import java.io.File;

public interface FileChecker {
    boolean check(Object objectX, File fileY, File fileZ);
}
