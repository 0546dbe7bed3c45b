/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.text.Charsets (its UTF_8). */
package unnamed;

import java.nio.charset.Charset;

public final class Charsets {
    private Charsets() {}

    public static final Charset UTF8 = kotlin.text.Charsets.UTF_8;
}
