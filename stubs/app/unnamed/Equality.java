/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.jvm.internal.Intrinsics (areEqual). */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Equality {
    private Equality() {}

    public static boolean equal(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }
}
