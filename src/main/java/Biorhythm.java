/**
 * The biorhythm curves. Periods and times are in thousandths of a day.
 */
public final class Biorhythm
{
    /**
     * 100 * sin(2 pi time / period), rounded, from -100 to 100.
     */
    public static int valueAt( int period, long time )
    {
        // The remainder keeps the angle small, so a time far from day 0 loses no precision.
        final double angle = ( 2 * Math.PI * ( time % period ) ) / period;

        return (int)Math.floor( ( 100 * Math.sin( angle ) ) + 0.5 );
    }

    /**
     * The level of a cycle of the given days on the given day.
     */
    public static int compute( int days, long day )
    {
        return valueAt( days * 1000, day * 1000 );
    }
}
