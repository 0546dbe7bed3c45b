/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.collections.CollectionsKt (emptyList). */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Lists {
    private Lists() {}

    public static final List EMPTY = CollectionsKt.emptyList();
}
