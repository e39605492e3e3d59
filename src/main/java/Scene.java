import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animated backdrop behind the menus: a sky with a drifting cloud.
 */
public final class Scene
{
    private int width = 0;
    private int height = 0;

    private Image cloudImage = null;
    private int cloudX = 0;

    /**
     * Whether the cloud was found at the last load. It stays set after a purge, so that the
     * scene is loaded again when it is next needed.
     */
    private boolean showing = false;

    public Scene( int width, int height, ResourceManager resources )
    {
        this.width = width;
        this.height = height;
    }

    public final void loadResources()
    {
        cloudImage = ResourceManager.loadImage( "/scene/cloud.png" );
        showing = ( cloudImage != null );
    }

    public final void purgeResources()
    {
        cloudImage = null;
    }

    public final boolean isShowing()
    {
        return showing;
    }

    /**
     * Drifts the cloud one pixel to the right, wrapping at the width.
     */
    public final void update()
    {
        cloudX++;
        if( cloudX >= width )
        {
            cloudX = 0;
        }
    }

    public final void draw( Graphics g )
    {
        g.setColor( 0x99ccff );
        g.fillRect( 0, 0, width, height );

        // Read once, since another thread may purge the cloud while this draws.
        final Image cloud = cloudImage;
        if( cloud != null )
        {
            g.drawImage( cloud, cloudX, height / 8, Graphics.TOP | Graphics.LEFT );
        }
    }
}
