/*
 * Callback contract that takes an object, two lists and a file, and returns an object array.
 */
package app.playcore;

import java.io.File;
import java.util.ArrayList;

public interface ArrayInvoker {
    Object[] invokeWithFile(Object object, ArrayList objects, File file, ArrayList objects2);
}
