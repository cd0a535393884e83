/*
 * Holds the text keys and colours used to draw an awakening bar: awakening builds a display with
 * distinct idle, ready and active states, gauge a single-state one.
 */
package net.mcreator.kagurabachicraft.sorcery;

public record AwakeningDisplay(
		String nameKey,
		String activeKey,
		String readyKey,
		boolean gaugeOnly,
		int idleFillColor,
		int readyFillColor,
		int activeFillColor,
		int readyGlowColor,
		int titleColor,
		int readyTitleColor,
		int activeTextColor
) {
	public static AwakeningDisplay awakening(String nameKey, String activeKey, String readyKey, int idleFillColor, int readyFillColor, int activeFillColor, int readyGlowColor, int titleColor, int readyTitleColor, int activeTextColor) {
		return new AwakeningDisplay(nameKey, activeKey, readyKey, false, idleFillColor, readyFillColor, activeFillColor, readyGlowColor, titleColor, readyTitleColor, activeTextColor);
	}

	public static AwakeningDisplay gauge(String nameKey, int fillColor, int titleColor) {
		// Every key and fill colour is the same one value, gaugeOnly is set, and the ready glow
		// colour is 0.
		return new AwakeningDisplay(nameKey, nameKey, nameKey, true, fillColor, fillColor, fillColor, 0, titleColor, titleColor, titleColor);
	}
}
