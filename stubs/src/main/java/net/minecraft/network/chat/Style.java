// Stand-in for the host (Minecraft 1.21.1): colour and formats of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
	public static final Style EMPTY = new Style(null, false, false, false, false, false);

	public Style withColor(Integer rgb) {
		return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
	}

	public Style withColor(ChatFormatting f) {
		return f != null && f.isColor() ? withColor(f.getColor()) : this;
	}

	/**
	 * A null flag is stored as false; Minecraft's Style keeps null, meaning unset, so the flag
	 * comes from the parent style.
	 */
	public Style withBold(Boolean b) {
		return new Style(color, b != null && b, italic, underlined, strikethrough, obfuscated);
	}

	public Style withItalic(Boolean b) {
		return new Style(color, bold, b != null && b, underlined, strikethrough, obfuscated);
	}

	public Style applyFormat(ChatFormatting f) {
		return switch (f) {
			case BOLD -> withBold(true);
			case ITALIC -> withItalic(true);
			case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
			case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
			case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
			case RESET -> EMPTY;
			default -> withColor(f);
		};
	}

	public Style applyFormats(ChatFormatting... formats) {
		Style s = this;
		for (ChatFormatting f : formats)
			s = s.applyFormat(f);
		return s;
	}
}
