/*
 * Saves and loads one byte array for each record store name through RMS. write creates the store
 * on first use and keeps the data in its first record, and read returns that record. exists lets a
 * caller check for a store before read, which never creates one.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saved records of the game, one record store per name, each holding a single record.
 */
public final class SaveStore
{
    public static boolean exists( String name )
    {
        String[] names = RecordStore.listRecordStores();

        // listRecordStores returns null when the suite owns no stores.
        if( names != null )
        {
            for( int n = 0; n < names.length; n++ )
            {
                if( names[ n ].equals( name ) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static byte[] read( String name ) throws RecordStoreException
    {
        RecordStore store = RecordStore.openRecordStore( name, false );

        try
        {
            return store.getRecord( 1 );
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    /**
     * Replaces what was saved under the name.
     */
    public static void write( byte[] data, String name ) throws RecordStoreException
    {
        RecordStore store = RecordStore.openRecordStore( name, true );

        try
        {
            // RMS numbers records from 1, so the first addRecord gets id 1, the id that read and
            // later writes use.
            if( store.getNumRecords() == 0 )
            {
                store.addRecord( data, 0, data.length );
            }
            else
            {
                store.setRecord( 1, data, 0, data.length );
            }
        }
        finally
        {
            store.closeRecordStore();
        }
    }
}
