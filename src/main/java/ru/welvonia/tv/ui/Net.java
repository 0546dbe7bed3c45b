/*
 * Four constants, plus a list of them built once from values() and returned by getEntries.
 */
package ru.welvonia.tv.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Net {
    WIFI,
    ETHERNET,
    OTHER,
    NONE;

    private static final EnumEntries<Net> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Net> getEntries() {
        return ENTRIES;
    }
}
