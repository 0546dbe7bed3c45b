package ru.welvonia.tv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ru.welvonia.tv.R;

/**
 * Рисует планету для {@link PlanetView}: шар с ночной текстурой Земли в месте и размере из {@link PlanetViewKt}
 * (координаты экрана 960×540), с наклоном оси; пока включена анимация, шар поворачивается на полный оборот
 * за {@link PlanetViewKt#TURN_SECONDS}.
 */
public final class PlanetRenderer implements GLSurfaceView.Renderer
{
	/** Прямоугольник на весь экран; vPos — точка в координатах 960×540, y вниз. */
	private static final String VERTEX =
		"attribute vec2 aPos;\n" +
		"varying vec2 vPos;\n" +
		"void main() {\n" +
		"  vPos = vec2((aPos.x + 1.0) * 480.0, (1.0 - aPos.y) * 270.0);\n" +
		"  gl_Position = vec4(aPos, 0.0, 1.0);\n" +
		"}\n";

	/**
	 * Точка шара: нормаль поворачивается на наклон оси, долгота сдвигается на угол оборота, текстура —
	 * равнопромежуточная карта. К краю шар темнеет и сливается с фоном.
	 */
	private static final String FRAGMENT =
		"precision mediump float;\n" +
		"varying vec2 vPos;\n" +
		"uniform vec3 uPlanet;\n" +
		"uniform float uTurn;\n" +
		"uniform float uTilt;\n" +
		"uniform vec3 uBack;\n" +
		"uniform sampler2D uTex;\n" +
		"void main() {\n" +
		"  vec2 d = (vPos - uPlanet.xy) / uPlanet.z;\n" +
		"  float r2 = dot(d, d);\n" +
		"  if (r2 > 1.0) { gl_FragColor = vec4(uBack, 1.0); return; }\n" +
		"  vec3 n = vec3(d.x, -d.y, sqrt(1.0 - r2));\n" +
		"  float c = cos(uTilt); float s = sin(uTilt);\n" +
		"  n = vec3(c * n.x + s * n.y, c * n.y - s * n.x, n.z);\n" +
		"  float lon = atan(n.x, n.z) + uTurn;\n" +
		"  float lat = asin(clamp(n.y, -1.0, 1.0));\n" +
		"  vec2 uv = vec2(fract(lon / 6.2831853 + 0.5), 0.5 - lat / 3.1415927);\n" +
		"  vec3 land = texture2D(uTex, uv).rgb * (0.35 + 0.65 * n.z);\n" +
		"  gl_FragColor = vec4(mix(uBack, land, smoothstep(1.0, 0.97, r2)), 1.0);\n" +
		"}\n";

	private final Context context;
	private volatile boolean animate;

	/** Угол оборота, градусы; копится только пока идёт анимация. */
	private float turn = PlanetViewKt.START_DEGREES;
	private long lastFrame;

	private int program;
	private int texture;
	private FloatBuffer quad;

	public PlanetRenderer( Context context )
	{
		this.context = context;
	}

	public boolean getAnimate()
	{
		return animate;
	}

	public void setAnimate( boolean animate )
	{
		this.animate = animate;
	}

	@Override
	public void onSurfaceCreated( GL10 unused, EGLConfig config )
	{
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader( program, shader( GLES20.GL_VERTEX_SHADER, VERTEX ) );
		GLES20.glAttachShader( program, shader( GLES20.GL_FRAGMENT_SHADER, FRAGMENT ) );
		GLES20.glLinkProgram( program );

		float[] corners = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
		quad = ByteBuffer.allocateDirect( corners.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		quad.put( corners ).position( 0 );

		int[] ids = new int[ 1 ];
		GLES20.glGenTextures( 1, ids, 0 );
		texture = ids[ 0 ];
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texture );
		// Текстура не обязана быть степенью двойки: без мипмапов и с обрезкой по краю.
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		Bitmap earth = BitmapFactory.decodeResource( context.getResources(), R.drawable.earth_night );
		GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, earth, 0 );
		earth.recycle();
	}

	@Override
	public void onSurfaceChanged( GL10 unused, int width, int height )
	{
		GLES20.glViewport( 0, 0, width, height );
	}

	@Override
	public void onDrawFrame( GL10 unused )
	{
		long now = SystemClock.uptimeMillis();
		// После паузы шар продолжает с того же места, а не прыгает на пропущенное время.
		if ( animate && lastFrame != 0 )
			turn = ( turn + 360f * Math.min( now - lastFrame, 200L ) / 1000f / PlanetViewKt.TURN_SECONDS ) % 360f;
		lastFrame = now;

		int back = context.getColor( R.color.background );
		GLES20.glUseProgram( program );
		GLES20.glUniform3f( GLES20.glGetUniformLocation( program, "uPlanet" ),
			PlanetViewKt.PLANET_X, PlanetViewKt.PLANET_Y, PlanetViewKt.PLANET_R );
		GLES20.glUniform1f( GLES20.glGetUniformLocation( program, "uTurn" ), (float) Math.toRadians( turn ) );
		GLES20.glUniform1f( GLES20.glGetUniformLocation( program, "uTilt" ), (float) Math.toRadians( PlanetViewKt.TILT_DEGREES ) );
		GLES20.glUniform3f( GLES20.glGetUniformLocation( program, "uBack" ),
			( back >> 16 & 0xFF ) / 255f, ( back >> 8 & 0xFF ) / 255f, ( back & 0xFF ) / 255f );
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texture );
		GLES20.glUniform1i( GLES20.glGetUniformLocation( program, "uTex" ), 0 );
		int position = GLES20.glGetAttribLocation( program, "aPos" );
		GLES20.glEnableVertexAttribArray( position );
		GLES20.glVertexAttribPointer( position, 2, GLES20.GL_FLOAT, false, 0, quad );
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
	}

	private static int shader( int type, String source )
	{
		int id = GLES20.glCreateShader( type );
		GLES20.glShaderSource( id, source );
		GLES20.glCompileShader( id );
		return id;
	}
}
