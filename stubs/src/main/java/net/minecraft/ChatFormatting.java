// Stand-in for the host (Minecraft 1.21.1): chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
	/**
	 * Black and the dark colours before DARK_PURPLE are absent, so ordinals differ from the
	 * game's.
	 */
	DARK_PURPLE("DARK_PURPLE", '5', 0xAA00AA),
	GOLD("GOLD", '6', 0xFFAA00),
	GRAY("GRAY", '7', 0xAAAAAA),
	DARK_GRAY("DARK_GRAY", '8', 0x555555),
	BLUE("BLUE", '9', 0x5555FF),
	GREEN("GREEN", 'a', 0x55FF55),
	AQUA("AQUA", 'b', 0x55FFFF),
	RED("RED", 'c', 0xFF5555),
	LIGHT_PURPLE("LIGHT_PURPLE", 'd', 0xFF55FF),
	YELLOW("YELLOW", 'e', 0xFFFF55),
	WHITE("WHITE", 'f', 0xFFFFFF),
	OBFUSCATED("OBFUSCATED", 'k', null),
	BOLD("BOLD", 'l', null),
	STRIKETHROUGH("STRIKETHROUGH", 'm', null),
	UNDERLINE("UNDERLINE", 'n', null),
	ITALIC("ITALIC", 'o', null),
	RESET("RESET", 'r', -1);

	private final String name;
	private final char code;
	private final Integer color;

	ChatFormatting(String name, char code, Integer color) {
		this.name = name;
		this.code = code;
		this.color = color;
	}

	public boolean isColor() {
		return color != null && this != RESET;
	}


	public Integer getColor() {
		return isColor() ? color : null;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
