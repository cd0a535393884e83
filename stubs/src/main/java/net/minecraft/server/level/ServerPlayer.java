// Stand-in for the host (Minecraft 1.21.1): the server side of a player (server, connection, advancements)
package net.minecraft.server.level;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;

    /** The player list keeps one advancement progress a player (by UUID), which each new player object of it takes. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), position(), this, getPermissionLevel(), getScoreboardName());
    }

    /** Chat and action bar text for this player is printed to the console, as the stand-in has no chat screen. */
    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println("[" + getScoreboardName() + (overlay ? " action bar" : "") + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** Dies as a living entity does; the death message prints (the chat and the death screen would show it). */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (dead && !wasDead) {
            System.out.println("died: " + source.getLocalizedDeathMessage(this).getString());
        }
    }

    /**
     * Opens the menu here and, for the connected player, the client's menu and screen from the menu type, the
     * container id and the extra data (what the open-screen packet does).
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, (RegistryFriendlyByteBuf) null);
    }

    /** The block position is the extra data that the client's menu reads. */
    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.writeBlockPos(pos);
        return openMenu(provider, extraData);
    }

    private OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable RegistryFriendlyByteBuf extraData) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent() && this == NetworkRegistry.connectedPlayer()) {
            MenuScreens.create(containerMenu.getType(), Minecraft.getInstance(), id.getAsInt(), provider.getDisplayName(), extraData);
        }
        return id;
    }

    /** The effect as it now is (or its removal) reaches the client's player, as the effect packets carry it. */
    @Override
    protected void onEffectsChanged(Holder<MobEffect> effect) {
        super.onEffectsChanged(effect);
        Player clientPlayer = Minecraft.getInstance().player;
        if (this != NetworkRegistry.connectedPlayer() || clientPlayer == null) {
            return;
        }
        MobEffectInstance instance = getEffect(effect);
        if (instance == null) {
            clientPlayer.removeEffect(effect);
        } else {
            clientPlayer.forceAddEffect(new MobEffectInstance(effect, instance.getDuration(), instance.getAmplifier(),
                    instance.isAmbient(), instance.isVisible(), instance.showIcon()), null);
        }
    }

    /** The client moves its player and tells the server where it is (LocalPlayer's move packet): the server player does not travel on its own. */
    @Override
    protected void travel() {
    }

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel oldLevel = serverLevel();
        // No travel event fires and nothing can cancel the move here, unlike the game, which fires
        // EntityTravelToDimensionEvent first.
        if (newLevel != oldLevel) {
            oldLevel.removeEntity(this);
            setLevel(newLevel);
            newLevel.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        if (newLevel != oldLevel) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }
}
