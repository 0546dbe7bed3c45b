package ru.welvonia.tv.ui;

import unnamed.UnaryFunction;

public final class FocusOnceFunction implements UnaryFunction
{
	@Override
	public final Object invoke( Object param1 )
	{
		return ScreensKt$RequestFocusOnce$1$1.ignoreValue( (Long) param1 );
	}
}
