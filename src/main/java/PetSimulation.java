/*
 * Holds the pet's stats, identity, money and shop inventory, and ages the pet in real time. A
 * background thread runs one tick every 20 seconds. Each tick lowers grooming, happiness,
 * cuddliness and hunger by per-tick amounts, by less at night, and lowers health only when all
 * four are low. updateState then maps the stats and the clock to an index into STATE_PATHS. Care,
 * food, treat, play and consumed shop items change the stats from outside, sharing the object's
 * lock with the tick. save and load move the whole state through a fixed binary layout under
 * "simdata", and load replays the ticks missed while the app was closed, unless the pet was
 * suspended.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Stores the state and simulates the life of the pet
 */
public final class PetSimulation implements Runnable
{
    /**
     * updateState, reset and setGender assign numeric positions in this array directly, so
     * reordering entries changes which path each state shows.
     */
    public static final String[] STATE_PATHS = {
        "/happy",
        "/sad",
        "/hungry",
        "/naughty",
        "/weak",
        "/egg",
        "/hatched",
        "/sleep"
    };

    /**
     * Milliseconds between simulation ticks
     */
    private int tickInterval = 20000;

    /**
     * When true, run keeps sleeping but skips ticks and leaves lastSimTime unchanged.
     */
    private boolean paused = false;
    /**
     * volatile so that a null written by stopSimulation on another thread is seen by the loop in
     * run.
     */
    private volatile Thread thread = null;

    /**
     * Index into STATE_PATHS
     */
    public int state = 5;
    public String name = "";
    private int age = 0;
    private int weight = 0;
    /**
     * -1 means no gender has been chosen yet. hasGender, the hatchling check in updateState and
     * the catch-up replay in deserialize all test for it.
     */
    public int gender = -1;

    /**
     * A value from 0 to 1000000
     */
    private int happiness = 1000000;

    /**
     * A value from 0 to 1000000
     */
    private int grooming = 600000;

    /**
     * A value from 0 to 1000000
     */
    private int hunger = 800000;

    /**
     * A value from 0 to 1000000
     */
    private int cuddliness = 600000;

    /**
     * A value from 0 to 1000000
     */
    private int health = 1000000;

    /**
     * Stores the amount of money the user has
     */
    public int money = 0;

    /**
     * Per-tick decrements set in the constructor. With a 20 s tick they are 77 for grooming, 231
     * for happiness, 115 for cuddliness and hunger, and 16 for health.
     */
    private int groomingDecay = 0;
    private int happinessDecay = 0;
    private int cuddlinessDecay = 0;
    private int hungerDecay = 0;
    private int healthDecay = 0;
    private long bornTime = 0;
    /**
     * Wall-clock time of the latest tick or load. isHatched and getSecondsToHatch measure against
     * it rather than the current time, so hatching shows at the first tick after hatchTime.
     */
    private long lastSimTime = 0;
    private long hatchTime = 0;
    /**
     * Set by suspend and cleared on load. While set, it makes deserialize shift all stored times
     * forward by the time spent suspended.
     */
    private boolean suspended = false;
    /**
     * Set only by applyCare. Until then, updateState shows the egg or hatchling state whenever
     * grooming is at most 600000.
     */
    private boolean firstFeedingDone = false;

    /**
     * How many of each shop item the owner has bought
     */
    private int[] itemCounts = new int[40];
    private ResourceManager resources = null;

    public PetSimulation(ResourceManager resources)
    {
        this.resources = resources;

        bornTime = System.currentTimeMillis();
        // Hatching comes 2 to 4 minutes after birth, because randomInt(3) yields 0, 1 or 2.
        hatchTime = bornTime + ( ( 2 + ( this.resources.randomInt( 3 ) ) ) * 60 * 1000 );

        // Per-tick decay, so that each stat runs down over the given number of days
        final int day = 86400000;
        // day * 3 is 259200000 ms, and dividing by the 20000 ms tick gives 12960 ticks in three
        // days, so grooming drops 1000000 / 12960 = 77 per tick. Even day * 14 still fits in an
        // int.
        groomingDecay = 1000000 / ( ( day * 3 ) / this.tickInterval );
        happinessDecay = 1000000 / ( day / this.tickInterval );
        cuddlinessDecay = 1000000 / ( ( day * 2 ) / this.tickInterval );
        hungerDecay = 1000000 / ( ( day * 2 ) / this.tickInterval );
        healthDecay = 1000000 / ( ( day * 14 ) / this.tickInterval );

        for( int n = 0; n < itemCounts.length; n++ )
        {
            itemCounts[ n ] = 0;
        }
    }

    /**
     * Simulates the pet over a period of time
     */
    private void simulateTick()
    {
        // A single tick takes the live-clock branch of simulate, so the time argument is not read
        // here.
        simulate( 1, 0 );
    }

    /**
     * Update ticks
     */
    private synchronized void simulate( int numTicks, long time )
    {
        if( resources.debug )
        {
            resources.log( "PetSimulation.simulate(" + numTicks + ")", false );
        }

        Calendar now = Calendar.getInstance();

        // More than one tick means catch-up from deserialize. The loop walks a simulated clock
        // forward 20 s per tick from time, so each missed tick uses the day or night rate of its
        // own hour.
        if( numTicks > 1 )
        {
            // Replay the missed ticks, starting from the given time
            now.setTime( new Date( time ) );

            int hrs = now.get( Calendar.HOUR_OF_DAY );
            int min = now.get( Calendar.MINUTE );
            int sec = now.get( Calendar.SECOND );

            for( int n = 0; n < numTicks; n++ )
            {
                sec += tickInterval / 1000;

                // A 20 s step can carry at most one minute, so single subtractions are enough. For
                // example, 19:59:50 becomes 20:00:10, and that tick already uses night rates.
                if( sec >= 60 )
                {
                    sec -= 60;
                    min++;
                }
                if( min >= 60 )
                {
                    min -= 60;
                    hrs++;
                }
                if( hrs >= 24 )
                {
                    hrs = 0;
                }

                // Day runs from 08:00 to 19:59. At night grooming decays at half rate and the
                // other three stats at a quarter.
                if( ( hrs < 20 ) && ( hrs >= 8 ) )
                {
                    grooming -= groomingDecay;
                    happiness -= happinessDecay;
                    cuddliness -= cuddlinessDecay;
                    hunger -= hungerDecay;
                }
                else
                {
                    grooming -= ( groomingDecay >> 1 );
                    happiness -= ( happinessDecay >> 2 );
                    cuddliness -= ( cuddlinessDecay >> 2 );
                    hunger -= ( hungerDecay >> 2 );
                }

                // Health drops only while all four stats are below 300000.
                if( grooming < 300000 && cuddliness < 300000 && hunger < 300000 &&
                    happiness < 300000 )
                {
                    // Stats are not clamped until after the loop, so they may go negative during a
                    // replay. The below-300000 test still holds for negative values.
                    health -= healthDecay;
                }
            }
        }
        else
        {
            // Uses the current hour. && binds tighter than ||, so before 08:00 night rates always
            // apply, while from 20:00 they apply only when state is not 3.
            if( ( state != 3 ) && ( now.get( Calendar.HOUR_OF_DAY ) >= 20 ) || ( now.get( Calendar.HOUR_OF_DAY ) < 8 ) )
            {
                grooming -= ( groomingDecay >> 1 );
                happiness -= ( happinessDecay >> 2 );
                cuddliness -= ( cuddlinessDecay >> 2 );
                hunger -= ( hungerDecay >> 2 );
            }
            else
            {
                grooming -= groomingDecay;
                happiness -= happinessDecay;
                cuddliness -= cuddlinessDecay;
                hunger -= hungerDecay;
            }

            if( grooming < 300000 && cuddliness < 300000 && hunger < 300000 &&
                happiness < 300000 )
            {
                health -= healthDecay;
            }
        }

        // Clamping once at the end keeps every stat at 0 or above before updateState reads it.
        if( grooming < 0 )
        {
            grooming = 0;
        }
        if( happiness < 0 )
        {
            happiness = 0;
        }
        if( cuddliness < 0 )
        {
            cuddliness = 0;
        }
        if( hunger < 0 )
        {
            hunger = 0;
        }
        if( health < 0 )
        {
            health = 0;
        }

        updateState();
    }

    private void updateState()
    {
        Calendar now = Calendar.getInstance();

        // "/happy"
        state = 0;

        // The first matching threshold wins, checked in the order grooming, cuddliness, hunger,
        // happiness. When a stat is above its threshold in all four checks, the pet stays at state
        // 0.
        if( grooming <= 400000 )
        {
            // "/hungry"
            state = 2;
        }
        else if( cuddliness <= 400000 )
        {
            // "/weak"
            state = 4;
        }
        else if( hunger <= 400000 )
        {
            // "/naughty"
            state = 3;
        }
        else if( happiness <= 500000 )
        {
            // "/sad"
            state = 1;
        }

        // Night time, pet sleeps
        if( ( ( state != 3 ) && ( now.get( Calendar.HOUR_OF_DAY ) >= 20 ) ) || ( now.get( Calendar.HOUR_OF_DAY ) < 8 ) )
        {
            // Sleep overrides mood at night. With the same precedence as in simulate, state 3
            // stays awake from 20:00 to midnight but not before 08:00.
            state = 7;
        }

        // Dangerously low health also puts the pet to sleep
        if( health < 200000 )
        {
            // Low health forces sleep at any hour.
            state = 7;
        }

        // Before the first feeding the pet shows as egg or hatchling
        if( ( firstFeedingDone == false ) && ( grooming <= 600000 ) )
        {
            // Applied last, so before the first care it also overrides night sleep and low health.
            // The hatchling state needs both the hatch time to have passed and a gender to be
            // chosen.
            if( ( isHatched() == true ) && ( gender != -1 ) )
            {
                state = 6;
            }
            else
            {
                state = 5;
            }
        }
    }

    public final void reset()
    {
        // Stopping first makes the old loop exit after its sleep instead of ticking the reset pet.
        // startSimulation can then create a fresh thread, because stopSimulation cleared the
        // field.
        stopSimulation();

        System.out.println( "Resetting pet." );

        // Pet values
        state = 5;
        name = "";
        age = 0;
        weight = 0;
        gender = -1;
        happiness = 1000000;
        grooming = 600000;
        hunger = 800000;
        cuddliness = 600000;
        health = 1000000;
        money = 0;
        firstFeedingDone = false;
        suspended = false;
        bornTime = System.currentTimeMillis();
        // A reset pet hatches after 20 seconds rather than the constructor's 2 to 4 minutes.
        hatchTime = bornTime + 20000;
        lastSimTime = bornTime;

        for( int n = 0; n < itemCounts.length; n++ )
        {
            itemCounts[ n ] = 0;
        }

        // Saved before restarting, so a reload straight afterwards finds the reset state.
        save();

        startSimulation();
    }

    public final synchronized void applyCare( int val )
    {
        // val 30 adds 120000 grooming, 30000 happiness and 10000 cuddliness. A val below 3 adds no
        // cuddliness because of integer division. This is the only method that marks the first
        // feeding done.
        grooming += ( val * 4 ) * 1000;
        if( grooming > 1000000 )
        {
            grooming = 1000000;
        }

        happiness += ( val * 1000 );
        if( happiness > 1000000 )
        {
            happiness = 1000000;
        }

        cuddliness += ( ( val / 3 ) * 1000 );
        if( cuddliness > 1000000 )
        {
            cuddliness = 1000000;
        }

        firstFeedingDone = true;

        updateState();
    }

    public final synchronized void applyFood( int val )
    {
        // Higher is better for every stat, hunger included, since ticks lower it and food raises
        // it. val 30 gives +60000 happiness, +30000 grooming, and +10000 to both hunger and
        // cuddliness.
        happiness += ( val * 2000 );
        if( happiness > 1000000 )
        {
            happiness = 1000000;
        }

        grooming += ( val * 1000 );
        if( grooming > 1000000 )
        {
            grooming = 1000000;
        }

        hunger += ( ( val / 3 ) * 1000 );
        if( hunger > 1000000 )
        {
            hunger = 1000000;
        }

        cuddliness += ( 1000 * ( val / 3 ) );
        if( cuddliness > 1000000 )
        {
            cuddliness = 1000000;
        }

        updateState();
    }

    public final synchronized void applyTreat( int val )
    {
        cuddliness += ( val * 1000 );
        if( cuddliness > 1000000 )
        {
            cuddliness = 1000000;
        }

        hunger += ( val * 1000 );
        if( hunger > 1000000 )
        {
            hunger = 1000000;
        }

        happiness += ( val / 3 ) * 1000;
        if( happiness > 1000000 )
        {
            happiness = 1000000;
        }

        // Treats cost grooming: val 30 removes 15000, floored at 0.
        grooming -= ( val / 2 ) * 1000;
        if( grooming < 0 )
        {
            grooming = 0;
        }

        updateState();
    }

    public final synchronized void applyPlay( int val )
    {
        // Play trades happiness and grooming for hunger and cuddliness. val 30 adds 60000 to
        // hunger and cuddliness and takes away 30000 happiness and 10000 grooming.
        hunger += ( ( val * 2 ) * 1000 );
        if( hunger > 1000000 )
        {
            hunger = 1000000;
        }

        happiness -= ( val * 1000 );
        if( happiness < 0 )
        {
            happiness = 0;
        }

        grooming -= ( ( val / 3 ) * 1000 );
        if( grooming < 0 )
        {
            grooming = 0;
        }

        cuddliness += ( ( val * 2 ) * 1000 );
        if( cuddliness > 1000000 )
        {
            cuddliness = 1000000;
        }

        updateState();
    }

    public final void applyName( String nme )
    {
        // Two exact, case-sensitive names also set money to 50000 and push all four mood stats to
        // an extreme. Any other name is only stored. nme must not be null, since equals is called
        // on it.
        name = nme;

        // Set name of pet, with cheat code.
        if( nme.equals( "badbabu" ) )
        {
            money = 50000;
            happiness = 0;
            grooming = 0;
            cuddliness = 0;
            hunger = 0;
        }
        if( nme.equals( "leeloulou" ) )
        {
            money = 50000;
            happiness = 1000000;
            grooming = 1000000;
            cuddliness = 1000000;
            hunger = 1000000;
        }
    }

    public final void setGender( int g )
    {
        gender = g;
        // Forces the hatchling state at once. The next updateState recomputes the state from the
        // stats and the clock.
        state = 6;
    }

    public final String getAgeText()
    {
        if( isHatched() == false )
        {
            return "Not born yet";
        }
        else
        {
            // Age counts from hatchTime on the live clock, and seconds are dropped. For example,
            // 93784 s gives 1 day with 7384 s left, then 2 h with 184 s left, then 3 min, so "1d
            // 2h 3m".
            long timeDiff = System.currentTimeMillis() - hatchTime;
            timeDiff /= 1000;
            long dys = timeDiff / ( 3600 * 24 );
            timeDiff -= dys * 24 * 3600;
            final long hrs = timeDiff / 3600;
            timeDiff -= hrs * 3600;
            final long min = timeDiff / 60;
            return String.valueOf( dys ) + "d " + String.valueOf( hrs ) + "h " + String.valueOf( min ) + "m";
        }
    }

    public final int scaleGrooming( int max )
    {
        // Maps 0..1000000 onto 0..max: grooming 600000 with max 50 gives 30. The product stat *
        // max stays within int only for max up to 2147.
        return ( ( grooming * max ) / 1000000 );
    }

    public final int scaleHappiness( int max )
    {
        return ( ( happiness * max ) / 1000000 );
    }

    public final int scaleCuddliness( int max )
    {
        return ( ( cuddliness * max ) / 1000000 );
    }

    public final int scaleHunger( int max )
    {
        return ( ( hunger * max ) / 1000000 );
    }

    public final int scaleHealth( int max )
    {
        return ( ( health * max ) / 1000000 );
    }

    private void addHealth( int amount )
    {
        // amount is a percentage of the full scale, so 10 adds 100000. Each add method reruns
        // updateState.
        health += ( 1000000 * amount ) / 100;
        if( health > 1000000 )
        {
            health = 1000000;
        }

        updateState();
    }

    private void addGrooming( int amount )
    {
        grooming += ( 1000000 * amount ) / 100;
        if( grooming > 1000000 )
        {
            grooming = 1000000;
        }

        updateState();
    }

    private void addCuddliness( int amount )
    {
        cuddliness += ( 1000000 * amount ) / 100;
        if( cuddliness > 1000000 )
        {
            cuddliness = 1000000;
        }

        updateState();
    }

    private void addFood( int amount )
    {
        hunger += ( 1000000 * amount ) / 100;
        if( hunger > 1000000 )
        {
            hunger = 1000000;
        }

        updateState();
    }

    private void addHappiness( int amount )
    {
        happiness += ( 1000000 * amount ) / 100;
        if( happiness > 1000000 )
        {
            happiness = 1000000;
        }

        updateState();
    }

    /**
     * Seconds until pet hatches
     */
    public final int getSecondsToHatch()
    {
        // Counted from the last tick, so it lags by up to one tick and turns negative once the pet
        // has hatched.
        return (int)( ( hatchTime - lastSimTime ) / 1000 );
    }

    public final boolean isHatched()
    {
        if( lastSimTime >= hatchTime )
        {
            return true;
        }
        return false;
    }

    public final void suspend()
    {
        // The flag is saved with the state, so the next load skips the suspended span instead of
        // replaying it as missed ticks.
        suspended = true;

        save();

        stopSimulation();
    }

    public final void addMoney( int amount )
    {
        money += amount;
    }

    public final void buyItem( int index, int cost )
    {
        // index is a slot from 0 to 39, and the same index selects the item in
        // resources.shopItems.
        money -= cost;
        itemCounts[ index ] = itemCounts[ index ] + 1;
    }

    public final int getItemCount( int index )
    {
        return itemCounts[ index ];
    }

    public final int findItemCount( String itemName )
    {
        // The name match ignores case and surrounding spaces and only checks owned slots, so an
        // unowned item reports 0 even if the shop lists it.
        for( int n = 0; n < itemCounts.length; n++ )
        {
            // If total is more than zero
            if( itemCounts[ n ] > 0 )
            {
                // Get item at index position
                ShopItem itm = (ShopItem)resources.shopItems.elementAt( n );
                // If equal, return item
                if( itm.name.toLowerCase().trim().equals( itemName.toLowerCase().trim() ) )
                {
                    return itemCounts[ n ];
                }
            }
        }

        return 0;
    }

    public final ShopItem getItemAt( int idx )
    {
        // idx counts only slots whose count is above 0, in slot order. With counts {0, 2, 0, 1},
        // idx 0 is slot 1 and idx 1 is slot 3. Past the last owned slot the result is null.
        int count = 0;
        for( int n = 0; n < itemCounts.length; n++ )
        {
            // If total is more than zero
            if( itemCounts[ n ] > 0 )
            {
                // Count owned items until idx is reached
                count++;
                if( ( count - 1 ) == idx )
                {
                    // Return item
                    return (ShopItem)resources.shopItems.elementAt( n );
                }
            }
        }

        return null;
    }

    public final int getItemSlotAt( int idx )
    {
        // Same walk as getItemAt, but returns the slot number, and falls back to 0 when idx goes
        // past the owned slots.
        int count = 0;
        for( int n = 0; n < itemCounts.length; n++ )
        {
            // If total is more than zero
            if( itemCounts[ n ] > 0 )
            {
                // Count owned items until idx is reached
                count++;
                if( ( count - 1 ) == idx )
                {
                    // Return slot
                    return n;
                }
            }
        }

        return 0;
    }

    public final int countOwnedItems()
    {
        int count = 0;

        for( int n = 0; n < itemCounts.length; n++ )
        {
            // If total is more than zero
            if( itemCounts[ n ] > 0 )
            {
                count++;
            }
        }

        return count;
    }

    public final synchronized int consumeItem( int idx )
    {
        ShopItem itm = getItemAt( idx );
        final int itmIdx = getItemSlotAt( idx );

        // Only items flagged multiple are used up. Each add call below reruns updateState, and one
        // more run follows. idx must be below countOwnedItems().
        if( ( itemCounts[ itmIdx ] > 0 ) && ( itm.multiple == true ) )
        {
            itemCounts[ itmIdx ] = itemCounts[ itmIdx ] - 1;

            addHealth( itm.health );
            addCuddliness( itm.cuddliness );
            addFood( itm.food );
            addHappiness( itm.happiness );
            addGrooming( itm.grooming );
        }

        updateState();

        // Returns the count left. A result of 0 means the item has just left the owned list, so
        // later owned indices shift down by one.
        return itemCounts[ itmIdx ];
    }

    public final void startSimulation()
    {
        // Only one loop runs at a time, so a call while a thread is set does nothing.
        if( thread == null )
        {
            thread = new Thread( this );
            thread.start();
        }
    }

    public final void stopSimulation()
    {
        thread = null;
    }

    public final void run()
    {
        Thread me = Thread.currentThread();
        while( thread == me )
        {
            if( ( paused == false ) )
            {
                // Recorded before the tick, so isHatched and a later catch-up replay measure from
                // the start of this tick.
                lastSimTime = System.currentTimeMillis();

                simulateTick();

                if( resources.enabled == true )
                {
                    System.gc();
                }
            }

            try
            {
                // stopSimulation takes effect only after this sleep, up to 20 s later.
                Thread.sleep( tickInterval );
            }
            catch( InterruptedException e )
            {
            }
        }
    }

    private byte[] serialize()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( bos );

        try
        {
            // Field order and types must match deserialize read for read, followed by exactly 40
            // item counts.
            dos.writeUTF( name );
            dos.writeInt( age );
            dos.writeInt( gender );
            dos.writeInt( weight );
            dos.writeInt( happiness );
            dos.writeInt( grooming );
            dos.writeInt( hunger );
            dos.writeInt( cuddliness );
            dos.writeInt( health );
            dos.writeLong( bornTime );
            dos.writeLong( lastSimTime );
            dos.writeLong( hatchTime );
            dos.writeBoolean( suspended );
            dos.writeBoolean( firstFeedingDone );
            dos.writeInt( money );

            for( int n = 0; n < 40; n++ )
            {
                dos.writeInt( itemCounts[ n ] );
            }
        }
        catch( Exception e )
        {
        }

        // Any write error is swallowed, so the returned bytes hold only what was written before
        // it.
        return bos.toByteArray();
    }

    private void deserialize( byte[] bytes )
    {
        if( bytes == null )
        {
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream( bytes );
        DataInputStream dis = new DataInputStream( bis );

        try
        {
            name = dis.readUTF();
            age = dis.readInt();
            gender = dis.readInt();
            weight = dis.readInt();
            happiness = dis.readInt();
            grooming = dis.readInt();
            hunger = dis.readInt();
            cuddliness = dis.readInt();
            health = dis.readInt();
            bornTime = dis.readLong();
            lastSimTime = dis.readLong();
            hatchTime = dis.readLong();
            suspended = dis.readBoolean();
            firstFeedingDone = dis.readBoolean();
            money = dis.readInt();

            // With a fresh array, a read failure part-way leaves the later slots at 0, while
            // fields read before the failure keep their new values.
            itemCounts = new int[ 40 ];

            for( int n = 0; n < 40; n++ )
            {
                itemCounts[ n ] = dis.readInt();
            }
        }
        catch( Exception e )
        {
        }

        if( resources.debug == true )
        {
            resources.log( toString(), false );
        }

        // If suspended
        if( suspended == true )
        {
            // Adjust time
            long suspendedFor = System.currentTimeMillis() - lastSimTime;
            // Moving every stored time forward by the suspended span brings lastSimTime to about
            // now. The catch-up below then finds little or no elapsed time, so the pet does not
            // age while suspended.
            bornTime += suspendedFor;
            lastSimTime += suspendedFor;
            hatchTime += suspendedFor;
            suspended = false;
        }

        // If gender set
        if( gender != -1 )
        {
            // If there's time to simulate
            long elapsed = System.currentTimeMillis() - lastSimTime;
            // Whole missed ticks are replayed from lastSimTime, so 65000 ms elapsed gives 3 ticks.
            // A single missed tick goes through simulate's live-clock branch instead. Without a
            // gender no catch-up happens at all.
            if( elapsed >= tickInterval )
            {
                // Update ticks
                simulate( (int)( elapsed / tickInterval ), lastSimTime );
            }
        }

        // Reset to now, so the running loop and the next save count from this load.
        lastSimTime = System.currentTimeMillis();
    }

    public final void load()
    {
        if( resources.debug == true )
        {
            resources.log( "PetSimulation.load()", false );
        }

        try
        {
            // With no store yet, the fields keep their constructor or reset values.
            if( SaveStore.exists( "simdata" ) == true )
            {
                deserialize( SaveStore.read( "simdata" ) );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public final void save()
    {
        if( resources.debug == true )
        {
            resources.log( "PetSimulation.save()", false );
        }

        try
        {
            SaveStore.write( serialize(), "simdata" );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public final String toString()
    {
        // Multi-line dump written to the log by deserialize in debug mode. It leaves out the item
        // counts.
        String save = "";

        save += "Name: " + name + "\n";
        save += "Age: " + age + "\n";
        save += "Gender: " + gender + "\n";
        save += "Weight: " + weight + "\n";
        save += "Happiness: " + happiness + "\n";
        save += "Grooming: " + grooming + "\n";
        save += "Cuddliness: " + cuddliness + "\n";
        save += "Health: " + health + "\n";
        save += "Born @ " + bornTime + "\n";
        save += "Hatched @ " + hatchTime + "\n";
        save += "Last Sim @ " + lastSimTime + "\n";
        save += "HadFirstFeeding: " + firstFeedingDone + "\n";
        save += "Money: " + money;

        return save;
    }

    public final boolean hasGender()
    {
        if( gender == -1 )
        {
            return false;
        }

        return true;
    }
}
