/*
 * Strategy contract over a class loader with two operations. install takes two files and a flag
 * and reports success, and collectDexes fills a set.
 */
package app.playcore;

import java.io.File;
import java.util.HashSet;

public interface MultiDexStrategy {
    boolean install(ClassLoader classLoader, File fileX, File fileY, boolean threeArgLoInjection);
    void collectDexes(ClassLoader classLoader, HashSet hashSet);
}
