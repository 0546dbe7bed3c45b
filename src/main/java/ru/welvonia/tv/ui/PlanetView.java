package ru.welvonia.tv.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Objects;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.collections.CollectionsKt;

/**
 * Фон-планета на GLSurfaceView. Кадры рисуются по запросу: пока вью активна
 * и анимация включена, «тикер» запрашивает их с частотой {@link #FPS}.
 */
public final class PlanetView extends GLSurfaceView implements DefaultLifecycleObserver
{
	/** Цель частоты смены кадров — столько перестраивает покадровый «тикер». */
	public static final int FPS = 15;

	public static final Companion Companion = new Companion();

	public static final int $stable = 8;

	private final PlanetRenderer renderer;
	private final Handler ticker = new Handler( Looper.getMainLooper() );
	private boolean resumed;

	/** Тик анимации. Летит только пока вью активна и анимация включена. */
	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			requestRender();
			if ( resumed && renderer.getAnimate() )
				ticker.postDelayed( this, 1000L / FPS );
		}
	};

	public final boolean getAnimate()
	{
		return renderer.getAnimate();
	}

	/** Включает или выключает анимацию; тики перезапускаются только при смене значения. */
	public final void setAnimate( boolean animate )
	{
		if ( renderer.getAnimate() == animate ) return;
		renderer.setAnimate( animate );
		restartTicks();
	}

	/** Тики больше не копятся, сколько бы их ни просили. */
	private void restartTicks()
	{
		ticker.removeCallbacks( tick );
		if ( resumed ) ticker.post( tick );
	}

	private static final int EGL_OPENGL_ES2_BIT = 4;

	/**
	 * Подбирает конфигурацию OpenGL ES 2 без буферов глубины и трафарета,
	 * по очереди пробуя наборы размеров каналов R, G, B.
	 */
	private static final class Chooser implements EGLConfigChooser
	{
		static public final Chooser INSTANCE = new Chooser();

		@Override
		public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
		{
			List< int[] > attempts = CollectionsKt.listOf( new int[][] { { 8, 8, 8 }, { 5, 6, 5 } } ); // размеры каналов R, G, B
			for ( int[] cfg : attempts )
			{
				int[] attribs = new int[] {
					EGL10.EGL_RED_SIZE, cfg[0], EGL10.EGL_GREEN_SIZE, cfg[1], EGL10.EGL_BLUE_SIZE, cfg[2],
					EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
				};

				EGLConfig[] configs = new EGLConfig[ 1 ];
				int[] count = new int[ 1 ];
				if ( egl.eglChooseConfig( display, attribs, configs, 1, count ) && count[ 0 ] > 0 )
					return Objects.requireNonNull( configs[ 0 ] );
			}
			throw new IllegalStateException( "no OpenGL ES 2 configuration" );
		}
	}

	public PlanetView( Context context )
	{
		super( context );
		renderer = new PlanetRenderer( Objects.requireNonNull( context.getApplicationContext() ) );
		setEGLContextClientVersion( 2 );
		setEGLConfigChooser( Chooser.INSTANCE );
		setRenderer( renderer );
		setRenderMode( RENDERMODE_WHEN_DIRTY );
		setPreserveEGLContextOnPause( true );
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// подписка на жизненный цикл хозяина, если контекст его предоставляет
		Context context = getContext();
		LifecycleOwner host = context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
		if( host != null )
		{
			Lifecycle mLifecycle = host.getLifecycle(); if( mLifecycle != null ) mLifecycle.addObserver( this );
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		Context context = getContext();
		LifecycleOwner host = context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
		if( host != null )
		{
			Lifecycle mLifecycle = host.getLifecycle(); if( mLifecycle != null ) mLifecycle.removeObserver( this );
		}
		ticker.removeCallbacks( tick );
		super.onDetachedFromWindow();
	}

	@Override
	public void onCreate( LifecycleOwner owner )
	{}

	@Override
	public void onStart( LifecycleOwner owner )
	{}

	@Override
	public void onResume( LifecycleOwner owner )
	{
		resumed = true;
		super.onResume();
		restartTicks();
	}

	@Override
	public void onPause( LifecycleOwner owner )
	{
		resumed = false;
		ticker.removeCallbacks( tick );
		super.onPause();
	}

	@Override
	public void onStop( LifecycleOwner owner )
	{}

	@Override
	public void onDestroy( LifecycleOwner owner )
	{}

	public static final class Companion
	{
		private Companion()
		{}
	}
}
