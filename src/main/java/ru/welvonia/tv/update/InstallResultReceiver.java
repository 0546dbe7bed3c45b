package ru.welvonia.tv.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Приёмник результата установки обновления через
 * {@link android.content.pm.PackageInstaller PackageInstaller}: если система ждёт
 * подтверждения пользователя, запускает её диалог, иначе пишет итог в лог.
 */
final public class InstallResultReceiver extends BroadcastReceiver
{
	public static final int $stable = 8;

	@Override public void onReceive( Context ctx, Intent intent )
	{
		int status = intent.getIntExtra( android.content.pm.PackageInstaller.EXTRA_STATUS, android.content.pm.PackageInstaller.STATUS_FAILURE );
		switch( status )
		{
			case android.content.pm.PackageInstaller.STATUS_SUCCESS:
				Log.i( "VFUpdate", "update installed" );
				break;
			case android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION:
				//noinspection deprecation
				Intent confirm = intent.getParcelableExtra( Intent.EXTRA_INTENT );
				if( confirm != null )
				{
					confirm.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					try
					{
						ctx.startActivity( confirm );
					}
					catch( Throwable t )
					{
						// запустить диалог не удалось — игнорируем
					}
				}
				break;
			default:
				String msg = intent.getStringExtra( android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE );
				Log.w( "VFUpdate", "install failed: " + status + " " + msg );
				break;
		}
	}
}
