/*
 * Stand-in for the ad SDK's VservManager, which no registry serves. GameCanvas uses showAtEnd as
 * the way out of the game, so this shows no ad, reads no configuration, makes no network call and
 * ends the MIDlet it was given.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config)
	{
		this.midlet = midlet;
	}

	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
