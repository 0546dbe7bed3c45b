/*
 * Lists the app's seven sections; entries wraps values() once when the class loads, so getEntries
 * returns the same list on every call instead of a fresh array.
 */
package ru.welvonia.tv.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Разделы приложения. */
public enum Screen
{
	HOME,         // главная
	SERVERS,      // серверы
	DEVICES,      // устройства
	SUBSCRIPTION, // подписка
	PROMO,        // промо
	SUPPORT,      // поддержка
	SETTINGS      // настройки
	;
	static private final EnumEntries< Screen > entries = EnumEntriesKt.enumEntries( Screen.values() );

	public static EnumEntries< Screen > getEntries()
	{
		return entries;
	}
}
