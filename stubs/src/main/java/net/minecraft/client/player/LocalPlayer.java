// Stand-in for the host (Minecraft 1.21.1): the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Closes the open menu and its screen; the server player with this player's id closes its side too, as the
     * close-container packet would make it.
     */
    @Override
    public void closeContainer() {
        Level server = level() instanceof ClientLevel clientLevel ? clientLevel.getServerLevel() : null;
        Entity serverPlayer = server == null ? null : server.getEntity(getId());
        if (serverPlayer instanceof Player player && player != this && player.containerMenu == containerMenu) {
            player.closeContainer();
        }
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
