package ru.welvonia.tv.ui

import kotlin.coroutines.coroutineContext
import unnamed.l20
import unnamed.lr

/**
 * Дожидается следующего кадра и запрашивает фокус у [requester].
 * Ошибки запроса фокуса игнорируются.
 */
internal suspend fun requestFocusOnce(requester: lr) {
    // The callback is empty; only the wait before asking for focus matters.
    l20.i(coroutineContext).c { _: Long -> }
    // Every Throwable is caught, so a failed focus request never reaches the caller.
    try {
        lr.a(requester)
    } catch (e: Throwable) {
        // ошибку запроса фокуса игнорируем
    }
}
