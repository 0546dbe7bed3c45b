package ru.welvonia.tv.ui

import org.junit.Assert.assertEquals
import org.junit.Test

/** The Russian plural forms of MainViewModel's waits (minutes, then whole hours from two hours) and days. */
class PluralsTest {
    @Test
    fun minutesAndDays() {
        val minutes = listOf(0, 61, 11 * 60, 21 * 60, 119 * 60, 150 * 60, 21 * 3600, 12 * 3600).map(MainViewModel::minutes)
        assertEquals(listOf("1 минуту", "2 минуты", "11 минут", "21 минуту", "119 минут", "2 часа", "21 час", "12 часов"), minutes)
        val days = listOf(1, 2, 5, 11, 14, 21, 22, 111, 0).map { "$it " + MainViewModel.days(it) }
        assertEquals(listOf("1 день", "2 дня", "5 дней", "11 дней", "14 дней", "21 день", "22 дня", "111 дней", "0 дней"), days)
    }
}
