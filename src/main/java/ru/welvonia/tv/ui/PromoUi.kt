package ru.welvonia.tv.ui

/** Поле промокода: текст, идёт проверка, последнее сообщение (ошибка или успех). */
data class PromoUi(
    val input: String = "",
    val busy: Boolean = false,
    val message: String? = null,
    val success: Boolean = false,
)
