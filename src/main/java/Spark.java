/**
 * The launch effect: a pulsing size, and the rotation and drift of the flying word images.
 */
public final class Spark
{
	float size = 0.1f;
	boolean growing;
	float angle;
	float driftX;
	float driftY;

	final void start()
	{
		angle = 0.0f;
		driftX = 3.0f;
		driftY = 3.0f;
	}

	final void step()
	{
		angle += 6.0f;
		// Keeps angle below 360; one full turn takes 60 steps.
		if (angle >= 360.0f)
		{
			angle -= 360.0f;
		}
	}
}
