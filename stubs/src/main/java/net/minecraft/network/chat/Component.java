// Stand-in for the host (Minecraft 1.21.1): a chat text with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(null, key, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	static MutableComponent empty() {
		return literal("");
	}

	Style getStyle();

	List<Component> getSiblings();

	/** The text of this part alone (literal text, or the translation key with its arguments). */
	String getContentsString();

	@Override
	default String getString() {
		StringBuilder sb = new StringBuilder(getContentsString());
		for (Component c : getSiblings())
			sb.append(c.getString());
		return sb.toString();
	}

	default MutableComponent copy() {
		MutableComponent c = plainCopy().setStyle(getStyle());
		for (Component s : getSiblings())
			c.append(s.copy());
		return c;
	}

	MutableComponent plainCopy();
}
