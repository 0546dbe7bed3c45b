/*
 * Holds an update's progress and error message, each null when absent.
 */
package ru.welvonia.tv.ui

data class UpdateUi(
    val progress: Float? = null,
    val error: String? = null,
)
