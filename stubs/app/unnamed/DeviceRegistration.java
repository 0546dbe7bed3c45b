/* Stands in for the R8-renamed kotlin-stdlib class kotlin.Pair, with its two values as public fields. */
package unnamed;

public final class DeviceRegistration<A, B> {
    public final A first;
    public final B second;

    public DeviceRegistration(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
