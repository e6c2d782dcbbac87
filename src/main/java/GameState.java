/**
 * The game's shared statics: the screen GameCanvas and GameRenderer switch on, the sound switch and
 * the speed of a launched bird.
 */
public final class GameState
{
	/**
	 * The tests treat 1 as the main menu and 10 as play in progress.
	 */
	static int state;
	static boolean soundOn = true;
	// Pixels a launched bird moves per update(). GameRenderer compares velocities with plus or
	// minus this value exactly, and the 15 px collision box must not be overrun in one step.
	static final float birdSpeed = 7.0f;
}
