/**
 * One bird, or one grid cell, with its centre in screen pixels and its velocity per update().
 */
public final class Bird
{
	float x;
	float y;
	float velocityX;
	float velocityY;
	int variant;
	int direction;
	boolean removed;
	boolean done;

	/**
	 * Clears done so a reused bird or cell counts again; variant and direction keep their old
	 * values.
	 */
	final void place(float x, float y, float velocityX, float velocityY, boolean removed)
	{
		this.x = x;
		this.y = y;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.removed = removed;
		done = false;
	}
}
