package go.vfcore.gojni;

/**
 * Clase de recursos vacía del paquete gojni.
 */
public final class R {
    private R() {}
}
