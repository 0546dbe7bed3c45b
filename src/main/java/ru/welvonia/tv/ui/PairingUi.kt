/*
 * Bundles an optional Pairing, deep link, busy flag, error and done text, all empty by default.
 */
package ru.welvonia.tv.ui

import ru.welvonia.tv.data.Pairing

data class PairingUi(
    val pairing: Pairing? = null,
    val deepLink: String? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val done: String? = null,
)
