/*
 * Plays a frame-timed animation and draws its current frame. setSequence loads the frame durations
 * for the group and sequence from ResourceTables and sums them. advance moves an elapsed clock by
 * direction times dt and steps frameIndex as the clock passes each frame's end, then loops or
 * clamps at the last frame. paint finds the current frame's sprite, walks its blocks and their
 * tiles, and applies the flip and swap flags. It draws each tile as an image or a filled
 * rectangle. setSequence must run before advance or paint, because frameDurations starts null.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Reproduces an entity's animation.
 */
public final class Animator
{

	private int			groupIndex;
	private int			sequenceIndex;
	private int			transformFlags;
	private int offsetX;
	private int offsetY;
	private int[]		frameDurations;
	private boolean		looping;
	private int			direction;
	private int	elapsed;
	private int previousTarget;
	/**
	 * targetTime is the clock value where the current frame ends in the current direction;
	 * previousTarget is where it began.
	 */
	private int	targetTime;
	private int			frameCount;
	private int			frameIndex;
	private int			totalLength;
	
	private static Graphics snDrawHelper;
	/**
	 * One reusable entry of tile id and x/y offsets, shared by every instance while painting.
	 */
	private static short[][] s_transform = new short[1][3];

	/**
	 * Initializes {@code this} to reproduce an animation from {@code 0}
	 */
	public Animator()
	{
		this( 0, 0 );
	}

	/**
	 * Initializes {@code this} to reproduce an animation from the specified
	 * group.
	 */
	public Animator( int groupIndex, int sequenceIndex )
	{
		this.groupIndex = groupIndex;
	}

	public final void setPosition( int x, int y )
	{
		offsetX = x;
		offsetY = y;
	}

	public final void selectSequence( int sequenceIndex )
	{
		setSequence( sequenceIndex, looping, transformFlags );
	}

	public final void selectSequenceLooped( int sequenceIndex, boolean looping )
	{
		setSequence( sequenceIndex, looping, transformFlags );
	}

	public final void setSequence( int sequenceIndex, boolean looping, int transformFlags )
	{
		this.sequenceIndex = sequenceIndex;
		frameDurations = ResourceTables.sequenceFrameDurations[groupIndex][this.sequenceIndex];
		frameCount = frameDurations.length;
		// Durations {100, 50, 150} give a totalLength of 300.
		totalLength = 0;
		for ( int i = 0 ; i < frameCount ; ++i )
			totalLength += frameDurations[i];
		this.looping = looping;
		// Rewinds to frame 0 with elapsed 0 and targetTime equal to the first duration.
		setDirection( 1 );
		this.transformFlags = transformFlags;
	}

	public final void setTransformFlags( int transformFlags )
	{
		this.transformFlags = transformFlags;
	}

	/**
	 * If the last frame is reached, the animation will loop back to the first
	 * frame if this mode is set, otherwise the {@code elapsed} frame duration
	 * is clamped to the maximum.
	 * 
	 * @return true if the animation has ended.
	 */
	public final boolean advance( int dt )
	{
		// Returns without moving the clock when the animation is already finished or dt is zero.
		if ( isFinished() || dt == 0 )
			return false;
		elapsed += ( direction * dt );
		// One call can cross several frames. With {100, 50, 150}, elapsed 0 and dt 170 going
		// forward, frame 1 begins at 100, frame 2 at 150, and the loop stops there.
		while ( ( direction > 0 && elapsed >= targetTime ) || ( direction < 0 && elapsed <= targetTime ) )
		{
			if ( frameIndex == ( direction > 0 ? ( frameCount - 1 ) : 0 ) )
			{
				if ( looping )
				{
					// Keeps the overshoot: elapsed 320 with totalLength 300 resumes at 20 in the
					// first frame.
					elapsed -= ( direction * totalLength );
					rewindTo( direction );
				}
				else
				{
					// Clamping makes elapsed equal the last frame's targetTime (totalLength
					// forward, 0 backward), which is what isFinished tests.
					elapsed = direction > 0 ? totalLength : 0;
					return true;
				}
			}
			else
			{
				frameIndex += direction;
				previousTarget = targetTime;
				targetTime += direction * frameDurations[frameIndex];
			}
		}
		return false;
	}

	/**
	 * Draw a frame of the current pose.
	 */
	public final void paint( Graphics graphics, int x, int y )
	{
		offsetX += x;
		offsetY += y;
		Graphics g = graphics;
		snDrawHelper = g;
		// sprite of the current frame
		short s = ResourceTables.sequenceFrameSprites[groupIndex][sequenceIndex][frameIndex];
		// blocks in the current sprite
		for ( int i = ResourceTables.spriteBlockCounts[groupIndex][s] - 1 ; i >= 0 ; --i )
		{
			// The current block in the sprite.
			short t = ResourceTables.spriteBlocks[groupIndex][s][i];
			int drawOffset = ResourceTables.spriteBlockOffsets[groupIndex][s][i];
			// x sits in the high 16 bits and y in the low 16 bits; the short cast sign-extends y.
			// For example, 0x0003FFFE gives ox 3 and oy -2.
			int ox = drawOffset >> 16;
			int oy = ( short ) drawOffset;
			// tiles in the current block
			for ( int j = ResourceTables.blockTileCounts[groupIndex][t] - 1 ; j >= 0 ; --j )
			{
				// The current tile in the block.
				short u = ResourceTables.blockTiles[groupIndex][t][j];
				short[] trfns = s_transform[0];
                trfns[0] = u;
				trfns[1] = 0;
				trfns[2] = 0;
				// position of the current tile in the current sprite
				for ( int n = 0 ; n < s_transform.length ; ++n )
				{
                    short[] bst = s_transform[n];
					short v = bst[0];
					int blkSprite = ResourceTables.blockTileOffsets[groupIndex][t][j];
					int nX = ox + bst[1] + ( blkSprite >> 16 );
					int nY = oy + bst[2] + ( short ) blkSprite;

					// width in the high half, height in the low half
					int packed = ResourceTables.getTileSize( v );
                    int width =  packed >>> 16;
					int height = packed & 0xffff;
					// Flag 2 mirrors about the origin: x 4 with width 8 becomes -12, so the right
					// edge lands at -4. Flag 1 does the same vertically.
					if ( ( transformFlags & 2 ) != 0 )
						nX = -( nX + width );
					if ( ( transformFlags & 1 ) != 0 )
						nY = -( nY + height );
					// Flag 4 swaps the axes and the tile dimensions after any flips.
					if ( ( transformFlags & 4 ) != 0 )
					{
						int aux = nX;
						nX = nY;
						nY = aux;
						aux = width;
						width = height;
						height = aux;
					}
					int drawX = nX + offsetX;
					int drawY = nY + offsetY;
					if ( ResourceTables.hasTileImage( v ) )
						ResourceTables.getTileImage( v, false ).render( snDrawHelper, drawX, drawY, ResourceTables.combineTransforms( transformFlags, ResourceTables.getTileTransform( v ) ) );
					else
					{
						int color;
						// A color of -1 draws nothing for this tile.
						if ( ( color = ResourceTables.tileColors[v - 38] ) != -1 )
						{
							snDrawHelper.setColor( color );
							snDrawHelper.fillRect( drawX, drawY, width, height );
						}
					}
				}
			}
		}
		snDrawHelper = null;
		offsetX -= x;
		offsetY -= y;
	}

	/**
	 * Note that calling this will not reset the animation automatically.
	 */
	public final void setLooping( boolean looping )
	{
		this.looping = looping;
	}

	/**
	 * Resets the animation's frame and timer although the source animation will
	 * not be changed.
	 */
	public final void reset()
	{
		// Restarts the clock and frame index but keeps the current direction.
		setDirection( direction );
	}

	public final boolean isFinished()
	{
		// True only when not looping, at the last frame for the direction, and with the clock
		// exactly at that frame's end.
		if ( !looping && frameIndex == ( direction > 0 ? ( frameCount - 1 ) : 0 ) && elapsed == targetTime )
			return true;
		return false;
	}

	/**
	 * Gets the sum of frame durations.
	 */
	public final int getTotalLength()
	{
		return totalLength;
	}

	/**
	 * Sets the direction and starts at the appropriate frame.
	 */
	private void setDirection( int direction )
	{
		rewindTo( direction );
		// Starts the clock at the first frame's start: 0 going forward, totalLength going
		// backward.
		elapsed = previousTarget;
		this.direction = direction;
	}

	/**
	 * Puts the clock at the first frame for the given direction.
	 */
	private void rewindTo( int direction )
	{
		if ( direction == 1 )
		{
			frameIndex = 0;
			previousTarget = 0;
			targetTime = frameDurations[0];
		}
		else
		{
			frameIndex = frameCount - 1;
			previousTarget = totalLength;
			// Going backward with {100, 50, 150}, this gives frameIndex 2, previousTarget 300 and
			// targetTime 150.
			targetTime = totalLength - frameDurations[frameCount - 1];
		}
	}

}
