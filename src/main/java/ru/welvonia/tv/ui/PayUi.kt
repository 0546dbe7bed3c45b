package ru.welvonia.tv.ui

import ru.welvonia.tv.data.PaymentLink
import ru.welvonia.tv.data.Plan

/** Экран оплаты. */
data class PayUi(
    val plans: List<Plan> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val link: PaymentLink? = null,
    val linkBusy: Boolean = false,
    val baselineEndsAt: Long? = null,
    val paidUntil: Long? = null,
    val showCard: Boolean = false,
)
