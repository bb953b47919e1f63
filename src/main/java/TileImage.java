import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile's region of the tile sheet.
 */
public final class TileImage
{

	private final Image		sheet;
	/** x, y, width and height of the region in the sheet. */
	private final short[]	region;

	public TileImage( Image sheet, short[] region )
	{
		this.sheet = sheet;
		this.region = region;
	}

	/**
	 * Draws the region with its top-left corner at (x, y), turned by a Sprite.TRANS_* transform.
	 */
	public void render( Graphics g, int x, int y, int transform )
	{
		g.drawRegion( sheet, region[0], region[1], region[2], region[3], transform, x, y, Graphics.TOP | Graphics.LEFT );
	}

}
