/*
 * Computes IPv4 routes for the tunnel: the whole address space as the half-open range [0, 2^32),
 * minus each excluded CIDR, then cut into aligned CIDR blocks. parseRange turns each excluded
 * string into a half-open pair of longs, and ipv4 subtracts these holes one at a time from a
 * running list of ranges. What remains is split greedily into the largest blocks aligned at their
 * start, and format4 renders each block address. Longs hold 2^32 without overflow.
 */
package ru.welvonia.tv.vpn;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.text.StringsKt;

/**
 * Маршруты IPv4 для туннеля: всё адресное пространство за вычетом диапазонов
 * из {@link #EXCLUDED}, разложенное на CIDR-блоки.
 */
final public class Routes
{
	public static final int $stable = 0;
	public static final Routes INSTANCE = new Routes();

	private Routes() {}

	static private final List< String > EXCLUDED = CollectionsKt.listOf(
		"10.0.0.0/8",
		"172.16.0.0/12",
		"192.168.0.0/16",
		"127.0.0.0/8",
		"169.254.0.0/16"
	);
	//EXCLUDED

	static private CharSequence octetAt( long addr, int index )
	{
		// Index 0 is the lowest octet: shifting by index*8 and masking keeps one byte, so
		// 0xC0A80000 at index 3 gives 192.
		return String.valueOf( ( addr >> ( index << 3 ) ) & 0xFF );
	}
	//octetAt

	static private String format4( long addr )
	{
		// октеты от старшего к младшему, через точку
		return CollectionsKt.joinToString( IntProgression.Companion.fromClosedRange( 3, 0, -1 ), ".", "", "", -1, "...", index -> octetAt( addr, index ) );
	}
	//format4

	static private Pair< Long, Long > parseRange( String cidr )
	{
		// The input must contain a slash, because parsed.get(1) throws otherwise.
		List< String > parsed = StringsKt.split( cidr, new char[] { '/' }, false, 0 );
		String startStr = parsed.get( 0 );
		String lengthStr = parsed.get( 1 );

		long addr = 0;
		for( String octet : StringsKt.split( startStr, new char[] { '.' }, false, 0 ) )
			addr = ( addr << 8 ) | Long.parseLong( octet );
		//addr

		int length = Integer.parseInt( lengthStr );
		Long start = addr;
		Long end = start + ( 1L << ( 32 - length ) );
		return new Pair<>( start, end );
	}
	//parseRange

	/** Всё пространство IPv4 минус {@link #EXCLUDED}: пары (адрес блока, длина префикса). */
	public List< Pair< String, Integer > > ipv4()
	{
		// The running list starts as a single range covering all 2^32 addresses.
		List< Pair< Long, Long > > ranges = CollectionsKt.listOf( new Pair<>( 0L, 1L << 32 ) );
		List< Pair< Long, Long > > holes = new ArrayList<>( CollectionsKt.collectionSizeOrDefault( EXCLUDED, 10 ) );
		for( String cidr : EXCLUDED )
			holes.add( parseRange( cidr ) );
		for( Pair< Long, Long > hole : holes )
		{
			long holeStart = hole.getFirst();
			long holeEnd = hole.getSecond();
			List< Pair< Long, Long > > remaining = new ArrayList<>();
			for( Pair< Long, Long > range : ranges )
			{
				long start = range.getFirst();
				long end = range.getSecond();
				// A range with no overlap is kept whole; because the ends are exclusive, a range
				// that only touches the hole counts as no overlap.
				if( holeEnd <= start || end <= holeStart )
				{
					remaining.add( new Pair<>( start, end ) );
				}
				else
				{
					// Otherwise only the parts before and after the hole survive, and a side the
					// hole fully covers is set to null, so no empty range is added.
					Pair< Long, Long > before = new Pair<>( start, holeStart );
					if( holeStart <= start )
						before = null;
					//before

					Pair< Long, Long > after = new Pair<>( holeEnd, end );
					if( holeEnd >= end )
						after = null;
					//after

					CollectionsKt.addAll( remaining, CollectionsKt.listOfNotNull( before, after ) );
				}
				//else
			}
			//range
			ranges = remaining;
		}
		//hole

		List< Pair< String, Integer > > result = new ArrayList<>();
		for( Pair< Long, Long > range : ranges )
		{
			long start = range.getFirst();
			long end = range.getSecond();

			while( true )
			{
				if( start >= end )
					break;

				// The block size is the largest power of two dividing start; for example,
				// 0x0B000000 gives 2^24.
				long lowest = ( start == 0 ) ? 1L << 32 : Long.lowestOneBit( start ); // выравнивание по младшему биту; ноль выровнен на всё пространство
				long length = lowest;
				while( start + length > end )
					length >>= 1;
				//length
				String address = format4( start );
				// A block of 2^27 has 27 trailing zeros, so its prefix length is 32 - 27 = 5.
				Integer prefixLength = 32 - Long.numberOfTrailingZeros( length );
				result.add( new Pair<>( address, prefixLength ) );
				start += length;
			}
		}
		//range
		return result;
	}
	//ipv4
}
