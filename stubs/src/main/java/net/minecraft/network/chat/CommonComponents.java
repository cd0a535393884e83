// Stand-in for the host (Minecraft 1.21.1): shared GUI texts.
package net.minecraft.network.chat;

public final class CommonComponents {
	public static final Component GUI_BACK = Component.translatable("gui.back");

	private CommonComponents() {
	}
}
