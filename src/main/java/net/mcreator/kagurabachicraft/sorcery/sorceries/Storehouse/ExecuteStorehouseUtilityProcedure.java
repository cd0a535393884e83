/*
 * Toggles a player between where they stand and a per-player island in the Storehouse dimension.
 * On entering, it saves the return coordinates and dimension id in persistent NBT and makes sure
 * the island is generated, using a seed from the player's UUID. It then teleports the player just
 * above the island position. On exiting, it reads those keys back, falls back to the overworld
 * when needed and teleports. Afterwards it removes the saved keys, the auction timer, the matter
 * runtime state and the combat claim. The saved return keys are the only link between an entry and
 * the later exit.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ExecuteStorehouseUtilityProcedure {
    private ExecuteStorehouseUtilityProcedure() {
    }

    /**
     * Only server players on the server side proceed. The second check binds the level as a
     * ServerLevel for the helpers.
     */
    public static void execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide())
            return;
        if (!(player.level() instanceof ServerLevel currentLevel))
            return;

        CompoundTag nbt = player.getPersistentData();

        // The entrance animation plays only when entering. Exiting plays none.
        if (StorehouseContext.isInsideStorehouse(player)) {
            exitStorehouse(serverPlayer, currentLevel, nbt);
        } else {
            PlayerAnimationUtils.playAnimation(player, "storehouse_entrance", true);
            PlayerAnimationUtils.requestCancelAfterTicks(player, 7);
            enterStorehouse(serverPlayer, currentLevel, nbt);
        }
    }

    private static void enterStorehouse(ServerPlayer player, ServerLevel currentLevel, CompoundTag nbt) {
        // The return data is written before the dimension lookup, so it stays stored even when the
        // lookup below fails and the method returns early.
        nbt.putDouble(StorehouseNbtKeys.RETURN_X, player.getX());
        nbt.putDouble(StorehouseNbtKeys.RETURN_Y, player.getY());
        nbt.putDouble(StorehouseNbtKeys.RETURN_Z, player.getZ());
        nbt.putString(StorehouseNbtKeys.RETURN_DIM, player.level().dimension().location().toString());

        ServerLevel storehouseLevel = currentLevel.getServer().getLevel(StorehouseContext.STOREHOUSE_DIMENSION);
        // If the dimension is not registered on this server, the player only gets a red chat
        // message and stays where they are.
        if (storehouseLevel == null) {
            player.sendSystemMessage(Component.literal("[WIP] Storehouse dimension not found.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        BlockPos islandPos = StorehouseManager.getIslandPosition(player);
        // Using the UUID's high 64 bits gives the same player the same seed on every entry.
        long seed = player.getUUID().getMostSignificantBits();
        StorehouseIslandGenerator.ensureIslandGenerated(storehouseLevel, islandPos, seed);

        // atCenterOf adds 0.5 on every axis. For example, an island at (100,64,100) gives a spawn
        // of (100.5,66.5,100.5), which is 2.5 blocks up.
        Vec3 spawnPos = Vec3.atCenterOf(islandPos.above(2));
        player.teleportTo(storehouseLevel, spawnPos.x, spawnPos.y, spawnPos.z, player.getYRot(), player.getXRot());
        player.fallDistance = 0.0F;
        storehouseLevel.sendParticles(ParticleTypes.PORTAL, spawnPos.x, spawnPos.y, spawnPos.z,
                50, 1.0D, 1.0D, 1.0D, 0.1D);
        storehouseLevel.playSound(null, islandPos, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.7F, 1.0F);
    }

    private static void exitStorehouse(ServerPlayer player, ServerLevel currentLevel, CompoundTag nbt) {
        ServerLevel returnLevel = null;
        // getDouble returns 0.0 for a missing key, so an exit without a prior entry starts from
        // (0,0,0).
        double x = nbt.getDouble(StorehouseNbtKeys.RETURN_X);
        double y = nbt.getDouble(StorehouseNbtKeys.RETURN_Y);
        double z = nbt.getDouble(StorehouseNbtKeys.RETURN_Z);

        if (nbt.contains(StorehouseNbtKeys.RETURN_DIM)) {
            ResourceKey<Level> returnDim = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(nbt.getString(StorehouseNbtKeys.RETURN_DIM)));
            returnLevel = currentLevel.getServer().getLevel(returnDim);
        }
        // Falls back to the overworld when no dimension was saved or the saved one is not loaded.
        if (returnLevel == null) {
            returnLevel = currentLevel.getServer().getLevel(Level.OVERWORLD);
            // The world spawn replaces the coordinates only when none were saved. Saved
            // coordinates from another dimension are reused in the overworld as they are.
            if (returnLevel != null && !nbt.contains(StorehouseNbtKeys.RETURN_X)) {
                BlockPos spawn = returnLevel.getSharedSpawnPos();
                x = spawn.getX() + 0.5D;
                y = spawn.getY();
                z = spawn.getZ() + 0.5D;
            }
        }

        // If even the overworld is unavailable, no teleport happens, but the cleanup below still
        // runs.
        if (returnLevel != null) {
            player.teleportTo(returnLevel, x, y, z, player.getYRot(), player.getXRot());
            player.fallDistance = 0.0F;
            returnLevel.sendParticles(ParticleTypes.PORTAL, x, y, z, 44, 1.0D, 1.0D, 1.0D, 0.1D);
            returnLevel.playSound(null, BlockPos.containing(x, y, z), SoundEvents.PORTAL_TRAVEL,
                    SoundSource.PLAYERS, 0.7F, 1.0F);
        }

        // The cleanup runs whether or not the teleport happened, so the next use is always treated
        // as a fresh entry.
        nbt.remove(StorehouseNbtKeys.RETURN_X);
        nbt.remove(StorehouseNbtKeys.RETURN_Y);
        nbt.remove(StorehouseNbtKeys.RETURN_Z);
        nbt.remove(StorehouseNbtKeys.RETURN_DIM);
        nbt.remove(StorehouseNbtKeys.AUCTION_ACTIVE_UNTIL);
        StorehouseMatterRuntime.cleanupAll(player);
        StorehouseCombatHelper.clearClaim(player);
    }
}
