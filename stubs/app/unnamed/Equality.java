/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.jvm.internal.Intrinsics (areEqual), and for Compose's
   Color(Int)/Color(Long) builders (Color ≡ Long, see Ui.kt). */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Equality {
    private Equality() {}

    public static boolean equal(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return equal(a, b);
    }

    public static long colorFromInt(int argb) {
        return Colors.INSTANCE.of(argb);
    }

    public static long colorFromLong(long argb) {
        return Colors.INSTANCE.of(argb);
    }
}
