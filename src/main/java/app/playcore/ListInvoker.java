/*
 * Callback contract that takes an object and two lists and returns an object array.
 */
package app.playcore;

import java.util.ArrayList;

public interface ListInvoker {
    Object[] invokeWithLists(Object object, ArrayList arrayList, ArrayList arrayList1);
}
