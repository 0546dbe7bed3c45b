/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.collections.CollectionsKt (MutableCollection.addAll). */
package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class MutableCollectionUtils {
    private MutableCollectionUtils() {}

    public static <T> boolean addAll(Collection<? super T> to, Iterable<? extends T> items) {
        return CollectionsKt.addAll(to, items);
    }
}
