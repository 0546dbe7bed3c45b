/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.collections.CollectionsKt (joinToString, first). */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class IterableUtils {
    private IterableUtils() {}

    /** As joinToString$default: a null prefix or postfix is "", a null transform is toString; mask names the defaults. */
    public static <T> String joinToString(Iterable<T> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return CollectionsKt.joinToString(items, separator, prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }

    public static <T> T first(List<? extends T> items) {
        return CollectionsKt.first(items);
    }
}
