/*
 * List view over the values stored under one key of a MapBasedMultimap, passing each operation to
 * the delegate list held by WrappedCollection. Methods that change the element count adjust the
 * root's totalSize by the same amount. They call addToMap when the list goes from empty to
 * non-empty, and removeIfEmpty after a removal, so the map entry follows the list. Reads call
 * refreshIfEmpty before using the delegate. Sublists share the key and root and record the
 * outermost wrapper as their ancestor.
 */
package app.encoding;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class WrappedList extends WrappedCollection implements List {
    /**
     * Owning multimap whose totalSize every size-changing method here updates.
     */
    public final MapBasedMultimap root;

    public WrappedList(MapBasedMultimap mapBasedMultimap, Object key, List list, WrappedCollection wrappedCollection) {
        super(mapBasedMultimap, key, list, wrappedCollection);
        this.root = mapBasedMultimap;
    }

    @Override // java.util.List
    public final void add(int index, Object element) {
        boolean wasEmpty;
        refreshIfEmpty();
        List list = (List) this.delegate;
        // Emptiness has to be read before the insert, because afterwards the list is never empty;
        // the result decides whether addToMap runs.
        if (list.isEmpty()) {
            wasEmpty = true;
        } else {
            wasEmpty = false;
        }
        list.add(index, element);
        // A single insert always adds exactly one value, so the count rises by one whatever the
        // index.
        this.root.totalSize++;
        if (wasEmpty) {
            addToMap();
        }
    }

    @Override // java.util.List
    public final boolean addAll(int index, Collection collection) {
        // Adding an empty collection returns false without touching totalSize or the map.
        if (collection.isEmpty()) {
            return false;
        }
        // Size before the insert; totalSize gains the difference to the new delegate size.
        // Example: 2 elements plus 3 inserted gives newSize 5, so totalSize rises by 3.
        int size = size();
        List list = (List) this.delegate;
        boolean addAll = list.addAll(index, collection);
        if (addAll) {
            int newSize = list.size();
            MapBasedMultimap mapBasedMultimap = this.root;
            mapBasedMultimap.totalSize += newSize - size;
            // A list that was empty before this call is attached to the map through addToMap.
            if (size == 0) {
                addToMap();
                return addAll;
            }
        }
        return addAll;
    }

    @Override // java.util.List
    public final Object get(int index) {
        refreshIfEmpty();
        return ((List) this.delegate).get(index);
    }

    @Override // java.util.List
    public final int indexOf(Object element) {
        refreshIfEmpty();
        return ((List) this.delegate).indexOf(element);
    }

    @Override // java.util.List
    public final int lastIndexOf(Object element) {
        refreshIfEmpty();
        return ((List) this.delegate).lastIndexOf(element);
    }

    @Override // java.util.List
    public final ListIterator listIterator() {
        refreshIfEmpty();
        return new WrappedListIterator(this);
    }

    @Override // java.util.List
    public final ListIterator listIterator(int index) {
        refreshIfEmpty();
        return new WrappedListIterator(this, index);
    }

    @Override // java.util.List
    public final Object remove(int index) {
        refreshIfEmpty();
        Object remove = ((List) this.delegate).remove(index);
        // One fewer value overall; removeIfEmpty runs next, and the removed element is returned
        // after both steps.
        this.root.totalSize--;
        removeIfEmpty();
        return remove;
    }

    @Override // java.util.List
    public final Object set(int index, Object element) {
        refreshIfEmpty();
        // Replacing an element keeps the size, so totalSize and the map are left unchanged.
        return ((List) this.delegate).set(index, element);
    }

    @Override // java.util.List
    public final List subList(int fromIndex, int toIndex) {
        refreshIfEmpty();
        List list = (List) this.delegate;
        List subList = list.subList(fromIndex, toIndex);
        // Nested sublists all point to the outermost wrapper: a sublist of a sublist passes on the
        // ancestor it inherited, not itself.
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection == null) {
            wrappedCollection = this;
        }
        Object key = this.key;
        // A RandomAccess sublist is wrapped as a WrappedRandomAccessList; any other sublist
        // becomes a plain WrappedList with the same key, root and ancestor.
        if (subList instanceof RandomAccess) {
            return new WrappedRandomAccessList(this.root, key, subList, wrappedCollection);
        }
        return new WrappedList(this.root, key, subList, wrappedCollection);
    }
}
