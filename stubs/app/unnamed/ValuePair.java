/* Stands in for the R8-renamed kotlin-stdlib class kotlin.Pair, as MapUtils.mapOf takes it. */
package unnamed;

import kotlin.Pair;

public final class ValuePair<A, B> {
    final Pair<A, B> pair;

    public ValuePair(A first, B second) {
        pair = new Pair<>(first, second);
    }
}
