package ru.welvonia.tv.vfcore;

import go.Seq;

/** Class Vfcore includes non-Java attributes */
abstract public class Vfcore
{
	private Vfcore() {} // uninstantiable

	// touch is used for forcing clinit
	static public void touch() {}

	static
	{
		Seq.touch();
		_init();
	}

	static private native void _init();

	static public native void start( String configSource, long tokenHandle );

	static public native void stop();

	static public native boolean isRunning();

	static public native String version();

	static public native void check( String configJson );

}
