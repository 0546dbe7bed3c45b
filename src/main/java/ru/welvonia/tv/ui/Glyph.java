/*
 * Icon identifiers handed to IconsKt.Icon_3MZ6nm0, as ScreenLambdas does with GEAR and DOTS.
 * ENTRIES is built once from values(), and getEntries returns that same list on every call.
 */
package ru.welvonia.tv.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Glyph {
    HOME,
    SERVERS,
    DEVICES,
    CROWN,
    HELP,
    TAG,
    GEAR,
    WIFI,
    ETHERNET,
    OFFLINE,
    CHEVRON_RIGHT,
    CHEVRON_DOWN,
    CHECK,
    POWER,
    BOLT,
    DOTS,
    PLAY;

    private static final EnumEntries<Glyph> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Glyph> getEntries() {
        return ENTRIES;
    }
}
