// Stand-in for the host (Minecraft 1.21.1): string helpers.
package net.minecraft.util;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
