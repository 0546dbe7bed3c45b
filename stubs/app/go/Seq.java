/*
 * Stand-in for the gomobile runtime's go.Seq: its static initializer loads the bound Go library
 * (libgojni, here the stand-in built from stubs/native), as gomobile does.
 */
package go;

public final class Seq {
    static {
        System.loadLibrary("gojni");
    }

    private Seq() {}

    /** Forces the static initializer, and with it the library load. */
    public static void touch() {}
}
