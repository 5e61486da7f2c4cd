package collections;

import androidx.activity.DebugLog;

import java.util.Collection;

import checks.Preconditions2;

public class CollectionSizes extends DebugLog {
    // Falls back to 10 when the size is not known up front.
    public static final int collectionSizeOrDefault(Iterable iterable) {
        Preconditions2.checkNotNull(iterable, "<this>");
        // Other iterables are never walked to count them.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
