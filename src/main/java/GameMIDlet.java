import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the animation of group 0 looping in the middle of the screen.
 */
public class GameMIDlet extends MIDlet implements Runnable
{

	private final Animator	animator	= new Animator();
	private final Canvas	canvas		= new Canvas()
	{
		protected void paint( Graphics g )
		{
			g.setColor( 0xFFFFFF );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			animator.paint( g, 0, 0 );
		}
	};
	/** The thread that advances the animation; null when it is to stop. */
	private Thread			clock;

	public GameMIDlet()
	{
		animator.selectSequenceLooped( 0, true );
		animator.setPosition( canvas.getWidth() / 2, canvas.getHeight() / 2 );
	}

	protected void startApp()
	{
		Display.getDisplay( this ).setCurrent( canvas );
		clock = new Thread( this );
		clock.start();
	}

	protected void pauseApp()
	{
		clock = null;
	}

	protected void destroyApp( boolean unconditional )
	{
		clock = null;
	}

	/**
	 * Advances the animation by the milliseconds that have passed and repaints, until stopped.
	 */
	public void run()
	{
		long last = System.currentTimeMillis();
		while ( clock == Thread.currentThread() )
		{
			try
			{
				Thread.sleep( 40 );
			}
			catch ( InterruptedException e )
			{
				return;
			}
			long now = System.currentTimeMillis();
			animator.advance( ( int ) ( now - last ) );
			last = now;
			canvas.repaint();
		}
	}

}
