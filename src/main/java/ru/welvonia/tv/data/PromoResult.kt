package ru.welvonia.tv.data

/**
 * Итог одной попытки активировать промокод: [outcome] — код исхода, [days] —
 * зачисленные дни, а [state] — уже пересчитанное состояние.
 */
data class PromoResult(
    val outcome: String,
    val days: Int,
    val state: TvState,
)
