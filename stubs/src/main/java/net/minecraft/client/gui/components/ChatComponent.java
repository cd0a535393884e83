// Stand-in for the host (Minecraft 1.21.1): the chat box, here its height from the chat-height setting.
package net.minecraft.client.gui.components;

public class ChatComponent {
    /** The unfocused chat-height setting, as a fraction of its range. */
    private double chatHeightUnfocused = 0.44366196;

    public int getHeight() {
        // Always 90 here; Minecraft reads options and focus.
        return (int) Math.floor(chatHeightUnfocused * 160.0 + 20.0);
    }
}
