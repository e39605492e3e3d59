/**
 *Represents a message appearing and disappearing in the Discipline game canvas.
 * 
 */
public final class MovingMessage
{
	public boolean positive = false;
	public int msgIndex = 0;
	public int lifetime = 0;
	
	/**
	 * The canvas argument is not stored. The lifetime is counted in frames.
	 */
	public MovingMessage(DisGameCanvas canvas, int index, int startLifetime, boolean pos)
	{
		positive = pos;
		msgIndex = index;
		lifetime = startLifetime;
	}
	//decrement lifetime until it reaches 0 (where it disappears)
	public final void tick()
	{
		// lifetime stops at 0, and the game loop removes the message when it reaches 0.
		if (lifetime > 0)
		{
			lifetime -= 1;
		}
	}
}
