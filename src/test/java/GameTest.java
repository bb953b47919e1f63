/*
 * Tests the game through the shipped ResourceTables data: the MIDlet is started once in
 * MicroEmulator's headless mode, and the remaining tests drive their own Animator.
 * RecordingGraphics turns each fill or region call into one text line, so drawing can be compared
 * as exact strings. The first test finds the emulator's current Canvas and calls its protected
 * paint by reflection. The others check sequence timing, looping, placement under transforms, and
 * combineTransforms against a point model.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs of the game, through Animator on the shipped tables, with the game started in
 * MicroEmulator so that the tile sheet loads as on a phone.
 */
public class GameTest
{

	/**
	 * Records what is drawn, a line a call.
	 */
	static final class RecordingGraphics extends Graphics
	{
		final StringBuilder	drawn	= new StringBuilder();
		/**
		 * Holds the last setColor value, so each fill line shows the colour set before it, in hex
		 * without leading zeros (0x0000FF prints as "ff").
		 */
		private int			color;

		public void setColor( int rgb )
		{
			color = rgb;
		}

		public void fillRect( int x, int y, int width, int height )
		{
			drawn.append( "fill " + Integer.toHexString( color ) + " " + x + " " + y + " " + width + " " + height + "\n" );
		}

		public void drawRegion( Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor )
		{
			drawn.append( "region " + sx + " " + sy + " " + width + " " + height + " " + transform + " " + x + " " + y + " " + anchor + "\n" );
		}
	}

	@BeforeClass
	public static void startGame()
	{
		Headless.main( new String[] { "--appclassloader", "system", "GameMIDlet" } );
	}

	/**
	 * The (5, 7) passed to paint adds to the animator's position, so position (40, 30) puts the
	 * sprite origin at (45, 37).
	 */
	private static String paint( Animator animator, int flags )
	{
		RecordingGraphics g = new RecordingGraphics();
		animator.setTransformFlags( flags );
		animator.paint( g, 5, 7 );
		return g.drawn.toString();
	}

	@Test
	public void gameShowsTheAnimationPlayingInTheMiddle() throws Exception
	{
		Canvas canvas = null;
		// Polls up to 100 times, 50 ms apart, until startApp has made the canvas current.
		for ( int i = 0 ; i < 100 && canvas == null ; ++i, Thread.sleep( 50 ) )
			canvas = ( Canvas ) Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
		// paint is protected in Canvas, so setAccessible is needed before invoking it with the
		// recorder.
		Method paint = Canvas.class.getDeclaredMethod( "paint", Graphics.class );
		paint.setAccessible( true );
		// Sprite 0's red tile lies at (-12, -8) from the middle.
		String middle = "fill ff0000 " + ( canvas.getWidth() / 2 - 12 ) + " " + ( canvas.getHeight() / 2 - 8 ) + " 8 8\n";
		String first = null;
		boolean changed = false, centred = false;
		// Repaints up to 100 times, 20 ms apart, while the game's clock thread advances the
		// animation, stopping once a frame differs from the first and the red tile has appeared
		// centred.
		for ( int i = 0 ; i < 100 && !( changed && centred ) ; ++i, Thread.sleep( 20 ) )
		{
			RecordingGraphics g = new RecordingGraphics();
			paint.invoke( canvas, g );
			String drawn = g.drawn.toString();
			assertTrue( drawn.startsWith( "fill ffffff 0 0 " ) );
			if ( first == null )
				first = drawn;
			changed |= !drawn.equals( first );
			centred |= drawn.contains( middle );
		}
		assertTrue( changed );
		assertTrue( centred );
	}

	@Test
	public void selectingASequenceSumsItsDurationsAndRewinds()
	{
		Animator animator = new Animator();
		animator.selectSequenceLooped( 1, false );
		// Sequence 1 lasts 200 + 200 = 400, and without looping, reaching its end returns true.
		assertEquals( 400, animator.getTotalLength() );
		assertTrue( animator.advance( 400 ) );
		// Selecting rewinds: total becomes 100 + 50 + 150 = 300 and the finished state clears.
		animator.selectSequence( 0 );
		assertEquals( 300, animator.getTotalLength() );
		assertFalse( animator.isFinished() );
		assertFalse( animator.advance( 299 ) );
		assertTrue( animator.advance( 1 ) );
	}

	@Test
	public void advanceLoopsKeepingTheOvershootOrClamps()
	{
		Animator animator = new Animator();
		animator.selectSequenceLooped( 0, true );
		// Looping wraps 320 to 20, and 20 + 279 = 299 is still short of 300.
		assertFalse( animator.advance( 320 ) );
		assertFalse( animator.advance( 279 ) );
		animator.setLooping( false );
		assertTrue( animator.advance( 1 ) );
		assertTrue( animator.isFinished() );
		assertFalse( animator.advance( 50 ) );
		animator.reset();
		assertFalse( animator.isFinished() );
		assertTrue( animator.advance( 1000 ) );
		assertTrue( animator.isFinished() );
	}

	@Test
	public void paintDrawsTheFrameAtThePosition()
	{
		Animator animator = new Animator();
		animator.selectSequence( 0 );
		animator.setPosition( 40, 30 );
		// Tile 40 is coloured -1 and draws nothing.
		String expected = "region 8 0 8 16 4 37 45 20\nfill ff 37 37 16 8\nregion 0 0 8 8 0 41 29 20\nfill ff0000 33 29 8 8\n";
		assertEquals( expected, paint( animator, 0 ) );
		assertEquals( expected, paint( animator, 0 ) );
	}

	@Test
	public void paintMirrorsAndSwaps()
	{
		Animator animator = new Animator();
		animator.selectSequence( 0 );
		animator.setPosition( 40, 30 );
		// Under flag 2 the red tile's x of -12, width 8, becomes 12 - 8 = 4, drawn at 49; tile 1
		// gets combineTransforms(2, 4) = 5.
		assertEquals( "region 8 0 8 16 5 37 45 20\nfill ff 37 37 16 8\nregion 0 0 8 8 2 41 29 20\nfill ff0000 49 29 8 8\n", paint( animator, 2 ) );
		assertEquals( "region 8 0 8 16 2 29 29 20\nfill ff 37 29 8 16\nregion 0 0 8 8 5 45 33 20\nfill ff0000 45 25 8 8\n", paint( animator, 5 ) );
	}

	/**
	 * What the flags do to a point: the flips, then the swap.
	 */
	private static int[] apply( int transform, int[] point )
	{
		// Flag 2 negates x, 1 negates y, then 4 swaps, matching combineTransforms' documented
		// meaning.
		int x = ( transform & 2 ) != 0 ? -point[0] : point[0];
		int y = ( transform & 1 ) != 0 ? -point[1] : point[1];
		return ( transform & 4 ) != 0 ? new int[] { y, x } : new int[] { x, y };
	}

	@Test
	public void combineTransformsDrawsAsInnerThenOuter()
	{
		// Outer 2 after inner 4 becomes flag 1, since after a swap a left-right flip acts on y: 4
		// | 1 = 5.
		assertEquals( 5, ResourceTables.combineTransforms( 2, 4 ) );
		assertEquals( 6, ResourceTables.combineTransforms( 4, 2 ) );
		// All 64 pairs are checked on (1, 2), whose distinct coordinates expose every flip and
		// swap.
		for ( int outer = 0 ; outer < 8 ; ++outer )
			for ( int inner = 0 ; inner < 8 ; ++inner )
				assertArrayEquals( apply( outer, apply( inner, new int[] { 1, 2 } ) ), apply( ResourceTables.combineTransforms( outer, inner ), new int[] { 1, 2 } ) );
	}

}
