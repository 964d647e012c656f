package unnamed;

/** 16.16 fixed-point helpers: 65536 is 1.0. Products and quotients go through long. */
public final class FixedMath {
	private static final long HALF_PI = 102944;

	public static int mul(int a, int b) {
		return (int) ((long) a * b >> 16);
	}

	public static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/** min wins when it exceeds max. */
	public static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(v, max));
	}

	/** Maps v in lo..hi onto 0..65536, without clamping. */
	public static int normalize(int lo, int hi, int v) {
		return div(v - lo, hi - lo);
	}

	/** Sine of an angle in 16.16 radians, by a fifth-order polynomial on the quarter wave. */
	public static int sin(int angle) {
		long a = angle % (4 * HALF_PI);
		if (a < 0) {
			a += 4 * HALF_PI;
		}
		int sign = 1;
		if (a >= 2 * HALF_PI) {
			a -= 2 * HALF_PI;
			sign = -1;
		}
		if (a > HALF_PI) {
			a = 2 * HALF_PI - a;
		}
		// x - x^3/6 + x^5/120 is within 0.5% on 0..pi/2.
		long x2 = a * a >> 16;
		long x3 = x2 * a >> 16;
		long x5 = x3 * x2 >> 16;
		return sign * (int) (a - x3 / 6 + x5 / 120);
	}

	public static int cos(int angle) {
		return sin(angle + (int) HALF_PI);
	}
}
