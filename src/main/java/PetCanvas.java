/*
 * Full-screen canvas that shows one randomly chosen pet message inside a centred panel. The panel
 * sits over a scene, or over a plain fill when no scene is set, with a panda image in the
 * bottom-right corner and a "Continue" label at bottom left. loadImages must run before the first
 * paint, because paint reads both images without a null check. While the canvas is visible and a
 * scene is set, a background thread calls scene.update and repaints about every 50 ms, and hiding
 * the canvas ends that loop. A menu key press hands control back to the midlet through loadMenu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a random message from the pet
 */
public final class PetCanvas extends Canvas implements Runnable
{
    // Model
    private int backgroundColor = 0x00FFFFFF;
    /**
     * Public so the owner can attach a scene. While it is null, paint falls back to a plain fill
     * and showNotify starts no animation thread.
     */
    public Scene scene = null;

    private ResourceManager resources = null;
    private MobilePet midlet = null;

    /**
     * Container rectangle image
     */
    private Image panelImage;
    private Image pandaImage;

    /**
     * Chosen once in the constructor from 0 to messages.length - 1, which is 0..18 for the 19
     * entries, so the message stays fixed for the life of this canvas.
     */
    private int messageIndex = 0;
    private String[] messages = {
        "I love you",
        "Come and play with me!",
        "I need a groom, dress me up!",
        "You're the best owner in the world",
        "Don't forget to check your biorhythms",
        "I need some attention, come and give me a hug!",
        "I'm dirty, come and give me a wash!",
        "Hug me, squeeze me, cuddle me!",
        "Tickle my tum!",
        "If you open up my heart, you'll find a cupboard so full of love that you would never have to starve",
        "Show me how much you love me",
        "Love is the best medicine, open your heart.",
        "Love flows like a stream",
        "I need your loving",
        "I want a round of kiss chase!",
        "Why don't you check out your biorhythms, see if you're having a good day!",
        "You make me so happy!",
        "Come and dress me up, I need to be groomed!",
        "Buy me some nice things from the shop"
    };

    /**
     * Loop token for run: the loop continues only while this still refers to the running thread,
     * so setting it to null stops the loop.
     */
    public Thread thread = null;

    public PetCanvas( MobilePet midlet, ResourceManager resources )
    {
        this.setFullScreenMode( true );

        this.resources = resources;

        this.midlet = midlet;

        // Pick message index, random
        messageIndex = this.resources.randomInt( messages.length );
    }

    public final void loadImages()
    {
        panelImage = ResourceManager.loadImage( "/panel.png" );
        pandaImage = ResourceManager.loadImage( "/little_panda.png" );
    }

    /**
     * Draw this canvas
     */
    public final void paint( Graphics g )
    {
        // Paint the scene
        if( scene != null )
        {
            scene.draw( g );
        }
        else
        {
            // Simply clear to the background colour
            g.setColor( this.backgroundColor );
            g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
        }

        // Draw rectangle
        final int x = ( this.getWidth() - panelImage.getWidth() ) / 2;
        final int y = ( this.getHeight() - panelImage.getHeight() ) / 2;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the panel's top-left corner,
        // which leaves the panel centred.
        g.drawImage( panelImage, x, y, 20 );

        // Draw other buttons
        resources.drawBottomLeft( g, this, "Continue" );

        // Draw message in the middle as a separate layer
        String text = resources.outlineFont.wrap( messages[ messageIndex ], 130 );
        // The wrapped text is split into lines and the block is centred vertically at lineHeight +
        // 3 per line. For 3 lines, lineHeight 10 and a height of 320, ty starts at (320 - 39) / 2
        // = 140.
        final String[] strs = StringUtil.split( "\n", text );
        int ty = ( this.getHeight() - ( strs.length * ( resources.outlineFont.lineHeight + 3 ) ) ) / 2;

        for( int n = 0; n < strs.length; n++ )
        {
            // Each line is centred horizontally on its own measured width.
            resources.outlineFont.drawText( g, strs[ n ], ( this.getWidth() - resources.outlineFont.stringWidth( strs[ n ] ) ) / 2, ty );
            ty += resources.outlineFont.lineHeight + 3;
        }

        // Draw panda
        g.drawImage( pandaImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT );
    }

    /**
     * Keyboard events
     */
    public final void keyPressed( int k )
    {
        // Open menu
        if( ( resources.touchKeys == false && k == -6 ) ||
            ( resources.touchKeys == true && ( k == -21 || k == 21 ) ) )
        {
            // Open menu
            midlet.loadMenu();
        }
    }

    private void startThread()
    {
        // Needs a scene and no live thread, so repeated showNotify calls never start a second
        // loop.
        if( ( thread == null ) && ( scene != null ) )
        {
            thread = new Thread( this );
            thread.start();
        }
    }

    private void stopThread()
    {
        // The running loop sees this at its next check, after its current 50 ms sleep, and exits
        // without another update.
        thread = null;
    }

    public final void run()
    {
        final Thread me = Thread.currentThread();
        while( thread == me )
        {
            if( scene != null )
            {
                scene.update();
            }

            this.repaint();
            // serviceRepaints waits until the queued paint has finished, so each update is drawn
            // before the next sleep.
            this.serviceRepaints();

            try
            {
                Thread.sleep( 50 );
            }
            catch( Exception e )
            {
            }
        }
    }

    public final void showNotify()
    {
        startThread();
    }

    public final void hideNotify()
    {
        stopThread();
    }
}
