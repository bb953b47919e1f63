import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * The game's animation data, by group, and the tiles its blocks are made of. Tile ids below 38 are
 * regions of the tile sheet /tiles.png; ids from 38 are filled with tileColors[id - 38]. Offsets
 * pack x in the high 16 bits and a signed y in the low 16 bits.
 */
public final class ResourceTables
{

	/** Frame durations in milliseconds, by group and sequence. */
	public static final int[][][]	sequenceFrameDurations	= { { { 100, 50, 150 }, { 200, 200 } } };
	/** Sprite of each frame, by group and sequence. */
	public static final short[][][]	sequenceFrameSprites	= { { { 0, 1, 2 }, { 2, 0 } } };
	/** Number of blocks in each sprite, by group. */
	public static final byte[][]	spriteBlockCounts		= { { 2, 1, 1 } };
	/** Blocks of each sprite, by group. */
	public static final short[][][]	spriteBlocks			= { { { 0, 1 }, { 1 }, { 0 } } };
	/** Offset of each block in its sprite: (-12, -8), (-8, 0); (-8, -8); (-12, -4). */
	public static final int[][][]	spriteBlockOffsets		= { { { 0xFFF4FFF8, 0xFFF80000 }, { 0xFFF8FFF8 }, { 0xFFF4FFFC } } };
	/** Number of tiles in each block, by group. */
	public static final byte[][]	blockTileCounts			= { { 3, 2 } };
	/** Tiles of each block, by group. */
	public static final short[][][]	blockTiles				= { { { 38, 0, 40 }, { 39, 1 } } };
	/** Offset of each tile in its block: (0, 0), (8, 0), (16, 0); (0, 0), (0, 8). */
	public static final int[][][]	blockTileOffsets		= { { { 0, 0x00080000, 0x00100000 }, { 0, 0x00000008 } } };
	/** Colour of each colour tile, from id 38; -1 draws nothing. */
	public static final int[]		tileColors				= { 0xFF0000, 0x0000FF, -1 };

	/** Region of each image tile in the sheet: x, y, width, height. */
	private static final short[][]	tileRegions				= { { 0, 0, 8, 8 }, { 8, 0, 8, 16 } };
	/** Own transform of each image tile, in the flags of combineTransforms. */
	private static final byte[]		tileTransforms			= { 0, 4 };
	/** Width (high half) and height (low half) of each colour tile, from id 38. */
	private static final int[]		colorTileSizes			= { 0x00080008, 0x00100008, 0x00080008 };

	private static Image			tileSheet;
	private static TileImage[]		tileImages;

	/**
	 * Width in the high half and height in the low half, as the tile stands in its block.
	 */
	public static int getTileSize( int tile )
	{
		if ( !hasTileImage( tile ) )
			return colorTileSizes[tile - 38];
		short[] region = tileRegions[tile];
		if ( ( tileTransforms[tile] & 4 ) != 0 )
			return ( region[3] << 16 ) | region[2];
		return ( region[2] << 16 ) | region[3];
	}

	public static boolean hasTileImage( int tile )
	{
		return tile < 38;
	}

	public static int getTileTransform( int tile )
	{
		return tileTransforms[tile];
	}

	/**
	 * The tile's region of the tile sheet, which is loaded once and kept; reload loads it again.
	 */
	public static TileImage getTileImage( int tile, boolean reload )
	{
		if ( tileSheet == null || reload )
		{
			try
			{
				tileSheet = Image.createImage( "/tiles.png" );
			}
			catch ( IOException e )
			{
				throw new RuntimeException( e.toString() );
			}
			tileImages = new TileImage[tileRegions.length];
		}
		if ( tileImages[tile] == null )
			tileImages[tile] = new TileImage( tileSheet, tileRegions[tile] );
		return tileImages[tile];
	}

	/**
	 * The one transform that draws as inner followed by outer. Flags: 1 mirrors up-down, 2 mirrors
	 * left-right, 4 swaps the axes after the flips, as in Sprite.TRANS_*.
	 */
	public static int combineTransforms( int outer, int inner )
	{
		int flips = outer & 3;
		// After inner's swap, outer's left-right flip acts on inner's y and its up-down flip on x.
		if ( ( inner & 4 ) != 0 )
			flips = ( ( flips & 1 ) << 1 ) | ( flips >> 1 );
		return ( ( outer ^ inner ) & 4 ) | ( ( inner ^ flips ) & 3 );
	}

}
