/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.collections.MapsKt (mapOf of pairs). */
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapUtils {
    private MapUtils() {}

    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(ValuePair<K, V>... pairs) {
        @SuppressWarnings("unchecked")
        Pair<K, V>[] kp = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) kp[i] = pairs[i].pair;
        return MapsKt.mapOf(kp);
    }
}
