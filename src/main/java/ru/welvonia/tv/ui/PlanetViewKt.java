package ru.welvonia.tv.ui;

/**
 * Параметры планеты: положение, размер и вращение.
 */
public final class PlanetViewKt
{
	static final float PLANET_X = 861.0f; /**< центр шара */
	static final float PLANET_Y = 517.0f;
	static final float PLANET_R = 436.0f; /**< радиус шара */

	/** Полный оборот, с. */
	static final float TURN_SECONDS = 240.0f;

	/** Опрокидывание оси, градусы. */
	static final float TILT_DEGREES = 22.0f;

	/** Стартовый угол оборота. */
	static final float START_DEGREES = -90.0f;
}
