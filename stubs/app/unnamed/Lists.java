/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.collections.CollectionsKt (emptyList, take, plus). */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Lists {
    private Lists() {}

    public static final List EMPTY = CollectionsKt.emptyList();

    public static <T> List<T> take(int n, Iterable<T> items) {
        return CollectionsKt.take(items, n);
    }

    public static <T> List<T> plus(java.util.Collection<T> items, T element) {
        return CollectionsKt.plus(items, element);
    }
}
