// Stand-in for the host (Minecraft 1.21.1): math helpers with the real math.
package net.minecraft.util;

public final class Mth {
	public static final float PI = (float) Math.PI;
	public static final float DEG_TO_RAD = PI / 180.0F;

	private Mth() {
	}

	/**
	 * Exact Math.sin here; Minecraft's Mth.sin and cos read a lookup table, so low digits can
	 * differ.
	 */
	public static float sin(float a) {
		return (float) Math.sin(a);
	}

	public static float cos(float a) {
		return (float) Math.cos(a);
	}

	/**
	 * Exact Math.atan2 here; Minecraft's Mth.atan2 uses its own faster approximation.
	 */
	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static int floor(double d) {
		return (int) Math.floor(d);
	}

	public static int ceil(double d) {
		return (int) Math.ceil(d);
	}

	public static int clamp(int v, int lo, int hi) {
		return Math.min(Math.max(v, lo), hi);
	}

	public static float clamp(float v, float lo, float hi) {
		return v < lo ? lo : Math.min(v, hi);
	}

	public static double clamp(double v, double lo, double hi) {
		return v < lo ? lo : Math.min(v, hi);
	}

	public static float lerp(float t, float a, float b) {
		return a + t * (b - a);
	}

	public static double lerp(double t, double a, double b) {
		return a + t * (b - a);
	}

	public static float wrapDegrees(float a) {
		float r = a % 360.0F;
		if (r >= 180.0F)
			r -= 360.0F;
		if (r < -180.0F)
			r += 360.0F;
		return r;
	}

	public static double wrapDegrees(double a) {
		double r = a % 360.0;
		if (r >= 180.0)
			r -= 360.0;
		if (r < -180.0)
			r += 360.0;
		return r;
	}

	public static float rotLerp(float t, float a, float b) {
		return a + t * wrapDegrees(b - a);
	}

	public static int positiveModulo(int a, int b) {
		return Math.floorMod(a, b);
	}

	public static int nextInt(RandomSource r, int lo, int hi) {
		return lo >= hi ? lo : r.nextInt(hi - lo + 1) + lo;
	}

	public static float nextFloat(RandomSource r, float lo, float hi) {
		return lo >= hi ? lo : r.nextFloat() * (hi - lo) + lo;
	}

	public static double nextDouble(RandomSource r, double lo, double hi) {
		return lo >= hi ? lo : r.nextDouble() * (hi - lo) + lo;
	}
}
