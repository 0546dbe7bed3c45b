package ru.welvonia.tv.ui

import ru.welvonia.tv.vpn.Location
import ru.welvonia.tv.vpn.ServerEntry
import ru.welvonia.tv.vpn.ServerPicker
import ru.welvonia.tv.vpn.Speed

/** Вкладка «Серверы»: состояние, результаты измерений и то, что выбрано сейчас. */
data class ServersUi(
    val entries: List<ServerEntry> = emptyList(),
    val locations: List<Location> = emptyList(),
    val speeds: Map<String, Speed> = emptyMap(),
    val choice: String = "auto",
    val testing: Boolean = false,
    val tested: Int = 0,
    val total: Int = 0,
    val testedAt: Long = 0L, // когда последний раз измеряли
    val message: String? = null,
) {
    /** Локация сервера, который выбрал бы режим «auto». */
    fun autoBest(): Location? =
        ServerPicker.order(entries, "auto", speeds).firstOrNull()?.let { location(it.location) }

    /** Локации по убыванию скорости; без успешного замера — в конце. */
    fun bySpeed(): List<Location> =
        locations.sortedByDescending { speedOf(it)?.takeIf(Speed::ok)?.bytesPerSecond ?: -1.0 }

    /**
     * Returns the first entry with this key, or null; later duplicates are ignored.
     */
    fun entry(key: String?) = entries.firstOrNull { it.key == key }

    /**
     * autoBest returns null when the chosen entry's location key has no match here.
     */
    fun location(key: String) = locations.firstOrNull { it.key == key }

    /**
     * bySpeed ranks a null or not-ok result as -1.0.
     */
    fun speedOf(loc: Location) = ServerPicker.locationSpeed(loc, speeds)
}
