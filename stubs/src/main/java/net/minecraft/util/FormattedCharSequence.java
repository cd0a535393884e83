// Stand-in for the host (Minecraft 1.21.1): a styled run of characters ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
	boolean accept(FormattedCharSink sink);

	static FormattedCharSequence forward(String text, Style style) {
		return sink -> {
			for (int i = 0; i < text.length();) {
				// Lone surrogates pass through here; the game substitutes U+FFFD.
				int cp = text.codePointAt(i);
				if (!sink.accept(i, style, cp))
					return false;
				i += Character.charCount(cp);
			}
			return true;
		};
	}
}
