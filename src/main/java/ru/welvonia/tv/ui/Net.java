package ru.welvonia.tv.ui;

import unnamed.EntryList;
import unnamed.Helpers;

/**
 * Declaration order fixes the ordinals; values stored by ordinal depend on it.
 */
public enum Net {
    WIFI,
    ETHERNET,
    OTHER,
    NONE;

    private static final EntryList $ENTRIES = Helpers.enumEntries(values());

    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
