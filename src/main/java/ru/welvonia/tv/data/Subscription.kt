package ru.welvonia.tv.data

/**
 * Подписка: статус, срок окончания и остаток времени.
 */
data class Subscription(
    /** Строковое значение статуса (см. [active]). */
    val status: String,
    val endsAt: Long?,
    val secondsLeft: Long,
    val daysLeft: Int,
    val warn: Boolean,
) {
    /**
     * Any other status, even empty or differently cased, is inactive.
     */
    val active get() = status == "active"
}
