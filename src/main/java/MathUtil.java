/**
 * Arithmetic that CLDC 1.1 leaves out.
 */
public final class MathUtil
{
	private static final double SQRT3 = 1.7320508075688772;

	/**
	 * The arctangent in radians. The argument is reduced to 0..tan(15 degrees), where a short
	 * series is accurate to well under 0.001 rad.
	 */
	static double arcTan(double x)
	{
		if (x < 0.0)
		{
			return -arcTan(-x);
		}
		if (x > 1.0)
		{
			return Math.PI / 2 - arcTan(1.0 / x);
		}
		double offset = 0.0;
		if (x > 0.2679491924311227)
		{
			// atan(x) = 30 degrees + atan((x * sqrt3 - 1) / (sqrt3 + x))
			offset = Math.PI / 6;
			x = (x * SQRT3 - 1.0) / (SQRT3 + x);
		}
		double x2 = x * x;
		// This is the series up to x^7. At the bound 0.268, the dropped x^9/9 term is about 8e-7
		// rad.
		return offset + x * (1.0 - x2 * (1.0 / 3 - x2 * (1.0 / 5 - x2 / 7)));
	}
}
