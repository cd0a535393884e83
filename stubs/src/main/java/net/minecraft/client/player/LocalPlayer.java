// Stand-in for the host (Minecraft 1.21.1): the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The server's player with this player's id (one process: what the client's packets reach), or null. */
    @Nullable
    private Player serverPlayer() {
        Level server = level() instanceof ClientLevel clientLevel ? clientLevel.getServerLevel() : null;
        Entity entity = server == null ? null : server.getEntity(getId());
        return entity instanceof Player player && player != this ? player : null;
    }

    /** What the mod tells this player on the client prints as the server's messages to the player do (no chat screen here). */
    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + getScoreboardName() + (actionBar ? " action bar" : "") + "] " + message.getString());
    }

    /** The permission level is the server player's (one process: the server knows this player's profile). */
    @Override
    public boolean hasPermissions(int level) {
        Player serverPlayer = serverPlayer();
        return serverPlayer != null && serverPlayer.hasPermissions(level);
    }

    /** Sneaks while the sneak key is down (the server player too, as the player-command packet makes it), then ticks. */
    @Override
    public void tick() {
        boolean sneaking = Minecraft.getInstance().options.keyShift.isDown();
        setShiftKeyDown(sneaking);
        Player serverPlayer = serverPlayer();
        if (serverPlayer != null) {
            serverPlayer.setShiftKeyDown(sneaking);
        }
        super.tick();
    }

    /**
     * Closes the open menu and its screen; the server player closes its side too, as the close-container packet
     * would make it.
     */
    @Override
    public void closeContainer() {
        Player serverPlayer = serverPlayer();
        if (serverPlayer != null && serverPlayer.containerMenu.containerId == containerMenu.containerId) {
            serverPlayer.closeContainer();
        }
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
