import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font of the game, drawn with the phone's own small font. A name ending in "_outline" gives
 * white text inside a one-pixel black outline, any other name black text.
 */
public final class StringUtil
{
    public int lineHeight = 0;

    private Font font = null;
    private boolean outline = false;

    public StringUtil( String name )
    {
        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        outline = name.endsWith( "_outline" );

        // The outline adds a pixel above and below each line.
        lineHeight = font.getHeight() + ( outline ? 2 : 0 );
    }

    /**
     * Draws the text with its top-left corner at x, y. The colour and font of the graphics are
     * left as they were.
     */
    public final void drawText( Graphics g, String text, int x, int y )
    {
        final int color = g.getColor();
        final Font oldFont = g.getFont();
        g.setFont( font );

        if( outline == true )
        {
            g.setColor( 0x000000 );
            for( int dx = 0; dx <= 2; dx++ )
            {
                for( int dy = 0; dy <= 2; dy++ )
                {
                    g.drawString( text, x + dx, y + dy, Graphics.TOP | Graphics.LEFT );
                }
            }
            g.setColor( 0xffffff );
            g.drawString( text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT );
        }
        else
        {
            g.setColor( 0x000000 );
            g.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
        }

        g.setColor( color );
        g.setFont( oldFont );
    }

    public final int stringWidth( String text )
    {
        return font.stringWidth( text ) + ( outline ? 2 : 0 );
    }

    /**
     * Breaks the text between words so that no line is wider than width. The newlines already in
     * the text are kept. A single word wider than width stands on a line of its own.
     */
    public final String wrap( String text, int width )
    {
        StringBuffer result = new StringBuffer();
        String[] paragraphs = split( "\n", text );

        for( int p = 0; p < paragraphs.length; p++ )
        {
            if( p > 0 )
            {
                result.append( '\n' );
            }

            String[] words = split( " ", paragraphs[ p ] );
            String line = "";

            for( int n = 0; n < words.length; n++ )
            {
                String candidate = ( n == 0 ) ? words[ n ] : line + " " + words[ n ];

                if( ( n > 0 ) && ( stringWidth( candidate ) > width ) )
                {
                    result.append( line ).append( '\n' );
                    line = words[ n ];
                }
                else
                {
                    line = candidate;
                }
            }

            result.append( line );
        }

        return result.toString();
    }

    /**
     * Splits the text at every separator. An empty text gives one empty string.
     */
    public static String[] split( String separator, String text )
    {
        Vector parts = new Vector();
        int start = 0;
        int end;

        while( ( end = text.indexOf( separator, start ) ) >= 0 )
        {
            parts.addElement( text.substring( start, end ) );
            start = end + separator.length();
        }
        parts.addElement( text.substring( start ) );

        String[] result = new String[ parts.size() ];
        parts.copyInto( result );

        return result;
    }
}
