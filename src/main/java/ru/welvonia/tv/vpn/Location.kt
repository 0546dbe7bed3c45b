/*
 * Immutable value grouping a location's identity, ad-free flag and server entries.
 */
package ru.welvonia.tv.vpn

data class Location(
    val key: String,
    val country: String,
    val title: String,
    val adFree: Boolean,
    val servers: List<ServerEntry>
)
