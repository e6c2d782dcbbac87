/*
 * Compares MathUtil.arcTan with Math.atan to 0.001 rad at both signs, on either side of tan 15
 * degrees and of 1, and far out.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest
{
	@Test
	public void arcTanIsWithinAThousandthOfARadianOnBothSidesOfOneAndMinusOne()
	{
		double[] values = { 0.0, 0.1, 0.27, 0.5, 0.99, 1.0, 1.01, 3.0, 50.0, 1e9,
				-0.1, -0.27, -0.5, -0.99, -1.0, -1.01, -3.0, -50.0, -1e9 };
		for (int i = 0; i < values.length; i++)
		{
			assertEquals("arcTan(" + values[i] + ")", Math.atan(values[i]), MathUtil.arcTan(values[i]), 0.001);
		}
	}
}
