// Stand-in for the host (Minecraft 1.21.1): a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}


	/**
	 * A translatable part reads as its key plus bracketed arguments, e.g. key a.b with args 1 and
	 * x gives a.b[1, x]; Minecraft instead looks the key up in the language.
	 */
	@Override
	public String getContentsString() {
		if (key == null)
			return text;
		if (args.length == 0)
			return key;
		StringBuilder sb = new StringBuilder(key).append('[');
		for (int i = 0; i < args.length; i++)
			sb.append(i == 0 ? "" : ", ").append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
		return sb.append(']').toString();
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public MutableComponent plainCopy() {
		return new MutableComponent(text, key, args.clone());
	}

	public MutableComponent setStyle(Style style) {
		this.style = style;
		return this;
	}

	public MutableComponent append(Component c) {
		siblings.add(c);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting f) {
		return setStyle(style.applyFormat(f));
	}

	public MutableComponent withStyle(ChatFormatting... f) {
		return setStyle(style.applyFormats(f));
	}


	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
				&& Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(text, key, style, siblings);
	}

	@Override
	public String toString() {
		return getString();
	}
}
