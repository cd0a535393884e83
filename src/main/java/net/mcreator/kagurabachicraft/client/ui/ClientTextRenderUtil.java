/*
 * Shortens strings with a three-dot ellipsis, either by character count or by rendered pixel width
 * measured with the given Font.
 */
package net.mcreator.kagurabachicraft.client.ui;

import net.minecraft.client.gui.Font;

public final class ClientTextRenderUtil {
	private ClientTextRenderUtil() {
	}

	public static String clipChars(String text, int maxChars) {
		if (text == null) {
			return "";
		}
		if (text.length() <= maxChars) {
			return text;
		}
		// At least one character is kept: maxChars 10 on a 12-character string gives 7 characters
		// plus "...", and maxChars 2 gives 1 character plus "...".
		return text.substring(0, Math.max(1, maxChars - 3)) + "...";
	}

	public static String clipToWidth(Font font, String text, int maxWidth) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		if (font.width(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		String clipped = text;
		// Drops one trailing character at a time, measuring text plus ellipsis each time; if
		// nothing fits, only "..." is returned, even if it is wider than maxWidth.
		while (!clipped.isEmpty() && font.width(clipped + ellipsis) > maxWidth) {
			clipped = clipped.substring(0, clipped.length() - 1);
		}
		return clipped.isEmpty() ? ellipsis : clipped + ellipsis;
	}
}
