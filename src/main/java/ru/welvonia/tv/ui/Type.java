/*
 * Holds the app's text styles as static TextSpec constants, each built once when the class
 * initialises and reading Palette values at that moment. The same objects can be reached three
 * ways: the lowercase static fields, the capitalised static aliases, and the getters on INSTANCE.
 * All three return the identical TextSpec instance.
 */
package ru.welvonia.tv.ui;

import unnamed.TextSpec;
import unnamed.TextUnits;
import unnamed.TextWeight;

/** Шрифтовая шкала; размеры в sp. */
public final class Type
{
	public static final int $stable = 0;
	static public final Type INSTANCE = new Type();
	private Type()
	{}

	/**
	 * hero, title and cardTitle share one pattern: the Palette text value, a size, a TextWeight
	 * and 0 as the fourth argument. Only the size and weight differ: 34 heavy, 24 strong and 16
	 * strong.
	 */
	static public final TextSpec hero = new TextSpec( Palette.INSTANCE.getText_0d7_KjU(), TextUnits.spOfInt( 34 ), TextWeight.heavy, 0, 0xFFFFF8 );

	static public final TextSpec title = new TextSpec( Palette.INSTANCE.getText_0d7_KjU(), TextUnits.spOfInt( 24 ), TextWeight.strong, 0, 0xFFFFF8 );

	static public final TextSpec cardTitle = new TextSpec( Palette.INSTANCE.getText_0d7_KjU(), TextUnits.spOfInt( 16 ), TextWeight.strong, 0, 0xFFFFF8 );

	/**
	 * body, muted and small pass null for the weight and a second sp value instead of 0, for
	 * example 16 and 22 here. muted and small take the Palette muted value instead of the text
	 * value.
	 */
	static public final TextSpec body = new TextSpec( Palette.INSTANCE.getText_0d7_KjU(), TextUnits.spOfInt( 16 ), null, TextUnits.spOfInt( 22 ), 0xFDFFFC );

	static public final TextSpec muted = new TextSpec( Palette.INSTANCE.getMuted_0d7_KjU(), TextUnits.spOfInt( 14 ), null, TextUnits.spOfInt( 19 ), 0xFDFFFC );

	static public final TextSpec small = new TextSpec( Palette.INSTANCE.getMuted_0d7_KjU(), TextUnits.spOfDouble( 12.5 ), null, TextUnits.spOfInt( 16 ), 0xFDFFFC );

	/**
	 * button is the only spec that passes 0 instead of a Palette value as its first argument.
	 */
	static public final TextSpec button = new TextSpec( 0, TextUnits.spOfInt( 17 ), TextWeight.strong, 0, 0xFFFFF9 );

	/** The capitalised spellings the Kotlin screens read. */
	static public final TextSpec Body = body, CardTitle = cardTitle, Hero = hero, Muted = muted, Small = small, Title = title;

	/**
	 * The getters return the static objects themselves, so code going through INSTANCE and code
	 * reading the fields share the same specs.
	 */
	public final TextSpec getBody()
	{
		return body;
	}

	public final TextSpec getButton()
	{
		return button;
	}

	public final TextSpec getCardTitle()
	{
		return cardTitle;
	}

	public final TextSpec getHero()
	{
		return hero;
	}

	public final TextSpec getMuted()
	{
		return muted;
	}

	public final TextSpec getSmall()
	{
		return small;
	}

	public final TextSpec getTitle()
	{
		return title;
	}
}
