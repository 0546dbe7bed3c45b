/* Stands in for the R8-renamed kotlin-stdlib helper kotlin.io.FilesKt (readText, writeText in UTF-8). */
package unnamed;

import java.io.File;

import kotlin.io.FilesKt;

public final class Files {
    private Files() {}

    public static String readText(File f) {
        return FilesKt.readText(f, kotlin.text.Charsets.UTF_8);
    }

    public static void writeText(File f, String text) {
        FilesKt.writeText(f, text, kotlin.text.Charsets.UTF_8);
    }
}
