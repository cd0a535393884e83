// Stand-in for the host (Minecraft 1.21.1): a player as the client sees it, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    }

    /** The player's tick; the animation library then ticks the player's animations. */
    @Override
    public void tick() {
        super.tick();
        PlayerAnimationAccess.getPlayerAssociatedData(this).getAnimationStack().tick();
    }

    /** The default skin: wide arms, the steve texture. */
    public PlayerSkin getSkin() {
        // Fixed here; the game looks the skin up by the player's profile.
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    }
}
