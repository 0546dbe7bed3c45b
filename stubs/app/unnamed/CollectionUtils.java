/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.collections.CollectionsKt (list builders, sizes),
   and for Compose's LaunchedEffect as the decompiled UI reaches it. */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    private CollectionUtils() {}

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> listOfOne(T element) {
        return CollectionsKt.listOf(element);
    }

    @SafeVarargs
    public static <T> List<T> listOfNotNull(T... elements) {
        return CollectionsKt.listOfNotNull(elements);
    }

    public static int collectionSizeOrDefault(Iterable<?> items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }

    public static int sizeOrDefault(Iterable<?> items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }

    /** LaunchedEffect(key) { block }: the block is a suspend CoroutineScope.() -> Unit. */
    @SuppressWarnings("unchecked")
    public static void launchedEffect(ComposerCore composer, kotlin.jvm.functions.Function2 block, Object key) {
        composer.launchedEffect(key, block);
    }
}
