package ru.welvonia.tv.vpn;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.DeviceRegistration;
import unnamed.IntStepRange;
import unnamed.IterableUtils;
import unnamed.MutableCollectionUtils;
import unnamed.StringUtils;

/**
 * Маршруты IPv4 для туннеля: всё адресное пространство за вычетом диапазонов
 * из {@link #EXCLUDED}, разложенное на CIDR-блоки.
 */
final public class Routes
{
	public static final int $stable = 0;
	public static final Routes INSTANCE = new Routes();

	private Routes() {}

	static private final List< String > EXCLUDED = CollectionUtils.listOf(
		"10.0.0.0/8",
		"172.16.0.0/12",
		"192.168.0.0/16",
		"127.0.0.0/8",
		"169.254.0.0/16"
	);
	//EXCLUDED

	static private CharSequence octetAt( long addr, int index )
	{
		return String.valueOf( ( addr >> ( index << 3 ) ) & 0xFF );
	}
	//octetAt

	static private String format4( long addr )
	{
		// октеты от старшего к младшему, через точку
		return IterableUtils.joinToString( new IntStepRange( 3, 0, -1 ), ".", null, null, index -> octetAt( addr, (Integer) index ), 30 );
	}
	//format4

	static private DeviceRegistration< Long, Long > parseRange( String cidr )
	{
		List< String > parsed = StringUtils.split( cidr, new char[] { '/' } );
		String startStr = parsed.get( 0 );
		String lengthStr = parsed.get( 1 );

		long mask = 0;
		for( String seq : StringUtils.split( startStr, new char[] { '.' } ) )
			mask = ( mask << 8 ) | Long.parseLong( seq );
		//mask

		int length = Integer.parseInt( lengthStr );
		Long start = mask;
		Long finit = start + ( 1L << ( 32 - length ) );
		return new DeviceRegistration<>( start, finit );
	}
	//parseRange

	/** Всё пространство IPv4 минус {@link #EXCLUDED}: пары (адрес блока, длина префикса). */
	public List< DeviceRegistration< String, Integer > > ipv4()
	{
		List< DeviceRegistration< Long, Long > > field = CollectionUtils.listOfOne( new DeviceRegistration<>( 0L, 1L << 32 ) );
		List< DeviceRegistration< Long, Long > > holes = new ArrayList<>( CollectionUtils.collectionSizeOrDefault( EXCLUDED ) );
		for( String cidr : EXCLUDED )
			holes.add( parseRange( cidr ) );
		for( DeviceRegistration< Long, Long > hole : holes )
		{
			long yodaEx = hole.first;
			long starEx = hole.second;
			List< DeviceRegistration< Long, Long > > rfound = new ArrayList<>();
			for( DeviceRegistration< Long, Long > diapason : field )
			{
				long yoda = diapason.first;
				long star = diapason.second;
				if( starEx <= yoda || star <= yodaEx )
				{
					rfound.add( new DeviceRegistration<>( yoda, star ) );
				}
				else
				{
					DeviceRegistration< Long, Long > beforeYoda = new DeviceRegistration<>( yoda, yodaEx );
					if( yodaEx <= yoda )
						beforeYoda = null;
					//beforeYoda

					DeviceRegistration< Long, Long > afterStar = new DeviceRegistration<>( starEx, star );
					if( starEx >= star )
						afterStar = null;
					//afterStar

					MutableCollectionUtils.addAll( rfound, CollectionUtils.listOfNotNull( beforeYoda, afterStar ) );
				}
				//else
			}
			//diapason
			field = rfound;
		}
		//hole

		List< DeviceRegistration< String, Integer > > result = new ArrayList<>();
		for( DeviceRegistration< Long, Long > diapason : field )
		{
			long yoda = diapason.first;
			long star = diapason.second;

			while( true )
			{
				if( yoda >= star )
					break;

				long lowest = ( yoda == 0 ) ? 1L << 32 : Long.lowestOneBit( yoda ); // выравнивание по младшему биту; ноль выровнен на всё пространство
				long length = lowest;
				while( yoda + length > star )
					length >>= 1;
				//length
				String mask = format4( yoda );
				Integer notLength = 32 - Long.numberOfTrailingZeros( length );
				result.add( new DeviceRegistration<>( mask, notLength ) );
				yoda += length;
			}
		}
		//diapason
		return result;
	}
	//ipv4
}
