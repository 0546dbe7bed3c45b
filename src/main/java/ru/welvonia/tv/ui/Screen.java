package ru.welvonia.tv.ui;

import unnamed.EnumEntryList;
import unnamed.Enums;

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
	static private final EnumEntryList entries = Enums.entriesOf( Screen.values() );

	public static EnumEntryList getEntries()
	{
		return entries;
	}
}
