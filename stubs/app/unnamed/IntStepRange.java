/* Stands in for the R8-renamed kotlin-stdlib class kotlin.ranges.IntProgression (first, last, step). */
package unnamed;

import java.util.Iterator;

import kotlin.ranges.IntProgression;

public final class IntStepRange implements Iterable<Integer> {
    private final IntProgression progression;

    public IntStepRange(int first, int last, int step) {
        progression = IntProgression.Companion.fromClosedRange(first, last, step);
    }

    @Override
    public Iterator<Integer> iterator() {
        return progression.iterator();
    }
}
