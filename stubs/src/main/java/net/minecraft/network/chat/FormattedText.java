// Stand-in for the host (Minecraft 1.21.1): text that can be read as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
	String getString();
}
