/*
 * Holds the app-wide configuration flags, shared panel images, bitmap fonts, the shop catalogue
 * and the sound table. It also offers drawing, logging, random-number and sound helpers.
 * loadResources must run before any font, panel, shop or sound lookup, since those fields start
 * null. A sound is chosen by a case-insensitive substring of its path and handed to soundPlayer
 * with the matching MIME type.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceManager
{
    // Configuration
    public boolean touchKeys = false;
    /**
     * When true, PetSimulation requests garbage collection after each tick.
     */
    public boolean enabled = true;
    public boolean debug = false;
    public String congratsText = "Congratulations!!";
    public String newPetText = "You have a new pet, select its gender and name below.";

    public Display display = null;

    // Images
    public Image panelImage = null;
    public Image panelSmallImage = null;

    // Fonts
    public StringUtil cartoonFont = null;
    public StringUtil outlineFont = null;
    public StringUtil keyFont = null;

    /**
     * Element n describes shop slot n among PetSimulation's 40 item counts.
     */
    public Vector shopItems;

    // Sound
    public boolean soundEnabled = true;
    public SoundPlayer soundPlayer;
    /**
     * soundPaths and soundTypes are parallel arrays: the type at each index is passed along with
     * the path at the same index.
     */
    public String[] soundPaths = {
        "/sounds/giggle2.mmf",
        "/sounds/fanfare.mmf",
        "/sounds/cashreg.mmf",
        "/sounds/chime_up.mmf",
        "/sounds/showpet.mmf",
        "/sounds/bathtime.mmf",
        "/sounds/kiss.mid"
    };
    public String[] soundTypes = {
        "audio/x-smaf",
        "audio/x-smaf",
        "audio/x-smaf",
        "audio/x-smaf",
        "audio/x-smaf",
        "audio/x-smaf",
        "audio/midi"
    };

    private Random random = new Random();
    private Runtime rt;

    public ResourceManager()
    {
        rt = Runtime.getRuntime();
    }

    public final int randomInt( int mx )
    {
        if( mx == 0 )
        {
            System.out.println( "Sanity check " + mx );
            return 0;
        }

        // For mx above 0 the remainder lies in -(mx - 1)..mx - 1, so its absolute value is 0..mx -
        // 1. mx 0 returns 0 instead of dividing by zero.
        return Math.abs( random.nextInt() % mx );
    }

    public final void loadResources()
    {
        if( debug == true )
        {
            this.log( "ResourceLibrary.loadResources()", true );
        }

        soundPlayer = new SoundPlayer();

        // Load images
        panelImage = loadImage( "/panel.png" );
        panelSmallImage = loadImage( "/panel_small.png" );

        // Load fonts
        cartoonFont = new StringUtil( "/fonts/cartoon" );
        outlineFont = new StringUtil( "/fonts/pxlhgr_outline" );
        keyFont = new StringUtil( "/fonts/keys" );

        // Load shop items
        shopItems = new Vector();

        String[] strs = readLines( "/shop/items.txt" );
        for( int n = 0; n < strs.length; n++ )
        {
            // Each record is five lines: a first string, a second string, an integer, a line that
            // is exactly "multiple" after trimming, and a line of comma-separated effect integers.
            // Blank lines and lines starting with # before a record are skipped.
            if( ( strs[ n ].trim().length() != 0 ) &&
                ( strs[ n ].startsWith( "#" ) == false ) )
            {
                ShopItem itm = new ShopItem( strs[ n ].trim(),
                                             strs[ n + 1 ].trim(),
                                             Integer.parseInt( strs[ n + 2 ].trim() ),
                                             ( strs[ n + 3 ].trim().equals( "multiple" ) ) );
                // The line may hold at most five values, the size of fx. Missing values stay 0.
                String[] effs = StringUtil.split( ",", strs[ n + 4 ].trim() );
                int[] fx = new int[ 5 ];
                for( int q = 0; q < effs.length; q++ )
                {
                    fx[ q ] = Integer.parseInt( effs[ q ].trim() );
                }

                itm.setEffects( fx[ 0 ], fx[ 1 ], fx[ 2 ], fx[ 3 ], fx[ 4 ] );

                // After n += 5, the loop's n++ moves six lines on, so the line right after each
                // effects line is never examined.
                shopItems.addElement( itm );

                // Jump to next item in array
                n += 5;
            }
        }

        if( debug == true )
        {
            this.log( "Resources loaded.", true );
        }
    }

    public static Image loadImage( String filename )
    {
        Image im = null;

        try
        {
            im = Image.createImage( filename );
        }
        catch( Exception e )
        {
            // On failure the caller gets null and must cope with it.
            System.out.println( "Unable to load image: " + filename );
        }

        return im;
    }

    public final String[] readLines( String filename )
    {
        StringBuffer strBuff = new StringBuffer();

        try
        {
            // InputStream
            InputStream is = null;

            // Open the file.
            is = this.getClass().getResourceAsStream( filename );

            if( is != null )
            {
                // Read the whole file into the string buffer.
                int oneChar;

                // From the input stream, read one byte at a time,
                // and append it to the string buffer.
                while( ( oneChar = is.read() ) != -1 )
                {
                    // Each byte becomes one char, so only single-byte text comes through
                    // unchanged. Any \r stays on its line and is removed by the trims in
                    // loadResources.
                    strBuff.append( (char)oneChar );
                }

                is.close();
            }
        }
        catch( Exception e )
        {
            System.out.println( e.toString() );
        }

        return StringUtil.split( "\n", strBuff.toString() );
    }

    public final void drawBottomLeft( Graphics g, Canvas cv, String text )
    {
        // Left-aligned 3 pixels in, with the top of the text one line height plus 1 pixel above
        // the bottom edge.
        cartoonFont.drawText( g,
                              text,
                              3,
                              cv.getHeight() - cartoonFont.lineHeight - 1 );
    }

    public final void drawBottomRight( Graphics g, Canvas cv, String text )
    {
        this.cartoonFont.drawText( g,
                                   text,
                                   cv.getWidth() - 3 - this.cartoonFont.stringWidth( text ),
                                   cv.getHeight() - this.cartoonFont.lineHeight - 1 );
    }

    /**
     * Draws the menu panel centred on the canvas and the title straddling its top edge, at least
     * 2 pixels below the top. Returns the top of the first row, 10 pixels below the title.
     */
    public final int drawPanel( Graphics g, Canvas cv, Image title )
    {
        final int y = ( cv.getHeight() - panelImage.getHeight() ) / 2;
        g.drawImage( panelImage, ( cv.getWidth() - panelImage.getWidth() ) / 2, y, Graphics.TOP | Graphics.LEFT );

        // Example: a canvas 320 high with a panel of 200 and a title of 40 gives y 60, titleY 40
        // and a return value of 60 + 20 + 10 = 90.
        int titleY = y - title.getHeight() / 2;
        if( titleY < 2 )
        {
            titleY = 2;
        }
        g.drawImage( title, ( cv.getWidth() - title.getWidth() ) / 2, titleY, Graphics.TOP | Graphics.LEFT );

        return y + title.getHeight() / 2 + 10;
    }

    public final void log( String message, boolean includeMemStat )
    {
        if( includeMemStat == true )
        {
            long free = rt.freeMemory();
            long total = rt.totalMemory();

            if( total > 0 )
            {
                // Appends free and total memory and the free share as a whole percent, so 512000
                // of 2048000 gives 25%. A zero total skips this to avoid dividing by zero.
                message += " (" + free + "/" + total + "  " + ( ( free * 100 ) / total ) + "% free)";
            }
        }

        System.out.println( message );
    }

    /**
     * The first path that contains name, ignoring case and outer spaces, wins. For example, "kiss"
     * selects the last entry, with type audio/midi.
     */
    public final void playSound( String name )
    {
        if( soundEnabled == false )
        {
            return;
        }

        // Find filename
        for( int n = 0; n < soundPaths.length; n++ )
        {
            // Get name
            String sndName = soundPaths[ n ];

            // If basename is in sound path
            if( sndName.toLowerCase().indexOf( name.toLowerCase().trim() ) >= 0 )
            {
                // Play sound
                playSoundIndex( n );

                // Success
                return;
            }
        }

        // Fail
        System.out.println( "Unable to play " + name );
    }

    private void playSoundIndex( int idx )
    {
        if( soundEnabled == false )
        {
            return;
        }

        try
        {
            // Playback errors are swallowed, so a missing or unsupported sound simply stays
            // silent.
            soundPlayer.play( soundPaths[ idx ], soundTypes[ idx ] );
        }
        catch( Exception e )
        {
            // Fail
        }
    }

    /**
     * Same lookup as playSound, but the match is handed to soundPlayer.cache instead of play.
     */
    public final void cacheSound( String name )
    {
        if( soundEnabled == false )
        {
            return;
        }

        // Find filename
        for( int n = 0; n < soundPaths.length; n++ )
        {
            // Get name
            String sndName = soundPaths[ n ];

            // If basename is in sound path
            if( sndName.toLowerCase().indexOf( name.toLowerCase().trim() ) >= 0 )
            {
                // Cache sound
                cacheSoundIndex( n );

                // Success
                return;
            }
        }

        // Fail
        System.out.println( "Unable to cache " + name );
    }

    private void cacheSoundIndex( int idx )
    {
        if( soundEnabled == false )
        {
            return;
        }

        try
        {
            soundPlayer.cache( soundPaths[ idx ], soundTypes[ idx ] );
        }
        catch( Exception e )
        {
            // Fail
        }
    }

    public final void startPlayer()
    {
        if( soundEnabled == true )
        {
            soundPlayer.start();
        }
    }
}
