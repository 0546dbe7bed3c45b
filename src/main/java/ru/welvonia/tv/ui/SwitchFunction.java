package ru.welvonia.tv.ui;

import unnamed.GlowScope;
import unnamed.UnaryFunction;

/** Общая функция для нескольких лямбд: {@link #kind} выбирает, куда передать аргумент. */
public final class SwitchFunction implements UnaryFunction
{
	public final byte kind;

	public final Object target;

	public SwitchFunction( Object target, byte kind )
	{
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object invoke( Object param1 )
	{
		switch( kind )
		{
			case 0: return MainViewModel$startUpdate$2.reportProgress( (MainViewModel) this.target, (Float) param1 );

			default: return ScreensKt.powerGlow( (PowerLook) this.target, (GlowScope) param1 );
		}
	}
}
