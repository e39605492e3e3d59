import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds. Players are kept by path until start() closes them. Failures are
 * thrown to the caller.
 */
public class SoundPlayer
{
    private Hashtable players = new Hashtable();

    /**
     * Creates and prefetches a player for the sound and keeps it.
     */
    public void cache( String path, String type ) throws IOException, MediaException
    {
        if( players.get( path ) == null )
        {
            players.put( path, createPlayer( path, type ) );
        }
    }

    /**
     * Starts the kept player of the sound, or a new one.
     */
    public void play( String path, String type ) throws IOException, MediaException
    {
        cache( path, type );

        ( (Player)players.get( path ) ).start();
    }

    /**
     * Closes and forgets every kept player.
     */
    public void start()
    {
        for( Enumeration e = players.elements(); e.hasMoreElements(); )
        {
            ( (Player)e.nextElement() ).close();
        }

        players.clear();
    }

    private Player createPlayer( String path, String type ) throws IOException, MediaException
    {
        Player player = Manager.createPlayer( this.getClass().getResourceAsStream( path ), type );

        if( player == null )
        {
            throw new MediaException( "No player for " + type );
        }

        player.prefetch();

        return player;
    }
}
