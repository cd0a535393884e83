/*
 * Implements a charge-and-release rock throw through three calls that must come in order.
 * startCharge stores the server game time under BOULDER_CHARGE_START in the player's persistent
 * data. tickCharge reads that time each tick to draw orbiting stone particles and a size readout.
 * releaseBoulder turns the elapsed time into a boulder size and a damage pair, pulls random
 * pickaxe-mineable blocks from a cube around the player, and writes a projectile record (position,
 * velocity, block states, owner, size, damages) back into the same persistent data. Charge time is
 * clamped to 60 ticks, so size runs from 3 to 7.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Boulder Throw
 * 
 * Mechanics:
 * - Charge over time
 * - Visual feedback: stone particles rotate around player showing charge preparation
 * - Release to execute: blocks consumed, projectile data stored
 * - Charge increases size: 3x3x3 (short) to 7x7x7 (long)
 * - Damage: higher charge = more damage
 * 
 * Tracks charging via NBT and stores the projectile in NBT when released.
 */
public class ExecuteGansuiBoulderThrowProcedure {

    private static final int MAX_CHARGE_TIME = 60; // ticks (3 seconds)
    private static final int MIN_SIZE = 3; // 3x3x3
    private static final int MAX_SIZE = 7; // 7x7x7
    /**
     * Direct and area damage are interpolated linearly between these min and max pairs by charge
     * progress; at half charge that gives 15 direct and 8.5 area damage.
     */
    private static final float MIN_DIRECT_DAMAGE = 10.0f;
    private static final float MAX_DIRECT_DAMAGE = 20.0f;
    private static final float MIN_AOE_DAMAGE = 5.0f;
    private static final float MAX_AOE_DAMAGE = 12.0f;
    /**
     * The release search scans a cube of side 2 * 15 + 1 = 31 centred on the player, so 29,791
     * block states are read per release.
     */
    private static final int SEARCH_RADIUS = 15;
    /**
     * Any block in the vanilla mineable/pickaxe block tag counts as boulder material, whatever the
     * block is.
     */
    private static final TagKey<Block> GANSUI_TAG = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "mineable/pickaxe"));

    /**
     * Start charging boulder throw.
     * Stores charge start time in NBT.
     */
    public static void startCharge(Player player) {
        // Charging runs only on the server, and a null player does nothing; the pattern match also
        // binds serverLevel for the game time.
        if (!(player != null && player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        // Calling this again overwrites the start time, which restarts the charge from zero.
        nbt.putLong(GansuiNbtKeys.BOULDER_CHARGE_START, serverLevel.getGameTime());
    }

    /**
     * Tick during charging - visualize rotation of blocks around player.
     */
    public static void tickCharge(Player player) {
        if (!(player != null && player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        // Without a prior startCharge, or after releaseBoulder has removed the key, there is
        // nothing to show.
        if (!nbt.contains(GansuiNbtKeys.BOULDER_CHARGE_START)) {
            return;
        }

        long chargeStart = nbt.getLong(GansuiNbtKeys.BOULDER_CHARGE_START);
        long chargeTime = serverLevel.getGameTime() - chargeStart;
        // Clamping keeps progress at or below 1.0, so the size never exceeds MAX_SIZE and the
        // displayed percentage never exceeds 100.
        chargeTime = Math.min(chargeTime, MAX_CHARGE_TIME);

        // Calculate current charge size
        double chargeProgress = (double) chargeTime / MAX_CHARGE_TIME;
        // The int cast truncates: 30 ticks gives 3 + 4 * 0.5 = 5, but 59 ticks gives 6.93 and
        // shows 6, so size 7 appears only at the full 60 ticks.
        int currentSize = (int) (MIN_SIZE + (MAX_SIZE - MIN_SIZE) * chargeProgress);

        // Visualize charging
        visualizeChargingBoulder(serverLevel, player, currentSize, chargeTime);
    }

    /**
     * Release boulder - execute the throw with current charge level.
     */
    public static void releaseBoulder(Player player) {
        if (!(player != null && player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Trigger punch_overhead animation for boulder throw
        PlayerAnimationUtils.playAnimation(player, "punch_overhead", true);

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(GansuiNbtKeys.BOULDER_CHARGE_START)) {
            return;
        }

        long chargeStart = nbt.getLong(GansuiNbtKeys.BOULDER_CHARGE_START);
        long chargeTime = serverLevel.getGameTime() - chargeStart;
        chargeTime = Math.min(chargeTime, MAX_CHARGE_TIME);

        // Uses the same size formula as tickCharge, so the released size matches the last one
        // shown. For example, 45 ticks gives progress 0.75, size 6, direct 17.5 and area 10.25.
        double chargeProgress = (double) chargeTime / MAX_CHARGE_TIME;
        int boulderSize = (int) (MIN_SIZE + (MAX_SIZE - MIN_SIZE) * chargeProgress);
        float directDamage = MIN_DIRECT_DAMAGE + (MAX_DIRECT_DAMAGE - MIN_DIRECT_DAMAGE) * (float) chargeProgress;
        float aoeDamage = MIN_AOE_DAMAGE + (MAX_AOE_DAMAGE - MIN_AOE_DAMAGE) * (float) chargeProgress;

        // Clear charge state
        nbt.remove(GansuiNbtKeys.BOULDER_CHARGE_START);

        // Find and consume blocks
        int blocksNeeded = boulderSize * boulderSize * boulderSize;
        // The number of blocks needed is size cubed: 27 at minimum charge, 125 at size 5 and 343
        // at full charge.
        List<BlockPos> availableBlocks = findManipulatableBlocks(serverLevel, player, SEARCH_RADIUS);

        // The charge key was already removed above, so a failed release still ends the charge and
        // takes no blocks; the player must start a new charge.
        if (availableBlocks.size() < blocksNeeded) {
            player.sendSystemMessage(Component.literal("Not enough blocks nearby! Need " + blocksNeeded + ", found " + availableBlocks.size()).withStyle(ChatFormatting.RED));
            return;
        }

        // Consume blocks and store their data
        ListTag boulderBlocks = new ListTag();
        for (int i = 0; i < blocksNeeded; i++) {
            // Picking a random index and removing it draws without repeats, so each source
            // position is used at most once.
            int randomIdx = serverLevel.getRandom().nextInt(availableBlocks.size());
            BlockPos sourcePos = availableBlocks.remove(randomIdx);
            BlockState blockState = serverLevel.getBlockState(sourcePos);

            CompoundTag blockTag = new CompoundTag();
            // Only the block state is recorded, not where it came from; the list order is the
            // random draw order.
            blockTag.put("state", net.minecraft.nbt.NbtUtils.writeBlockState(blockState));
            boulderBlocks.add(blockTag);

            // A protected position keeps its block, but its state was already copied above, so it
            // still becomes part of the boulder.
            if (!net.mcreator.kagurabachicraft.util.FloorProtectionRules.shouldProtectDestruction(serverLevel, player, sourcePos, 1, 2)) {
                serverLevel.setBlock(sourcePos, Blocks.AIR.defaultBlockState(), 3);
            }

            // Particle effect on consumed block
            serverLevel.sendParticles(ParticleTypes.CRIT, sourcePos.getX() + 0.5, sourcePos.getY() + 0.5, sourcePos.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0.1);
        }

        // Create boulder projectile NBT
        CompoundTag projectileData = new CompoundTag();
        Vec3 playerPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // The projectile starts two blocks ahead of the eyes along the look vector.
        Vec3 startPos = playerPos.add(lookVec.scale(2.0)); // Start slightly in front

        projectileData.putDouble("x", startPos.x);
        projectileData.putDouble("y", startPos.y);
        projectileData.putDouble("z", startPos.z);
        projectileData.putDouble("vx", lookVec.x * 2.0);
        // Velocity is the unit look vector scaled by 2 on each axis, plus 0.3 upward on y; looking
        // level gives a small upward lift of 0.3.
        projectileData.putDouble("vy", lookVec.y * 2.0 + 0.3);
        projectileData.putDouble("vz", lookVec.z * 2.0);
        projectileData.put("blocks", boulderBlocks);
        projectileData.putInt("lifetime", 0);
        projectileData.putUUID("ownerUUID", player.getUUID());
        projectileData.putDouble("rotation", 0);
        projectileData.putInt("size", boulderSize);
        projectileData.putFloat("directDamage", directDamage);
        projectileData.putFloat("aoeDamage", aoeDamage);

        // put replaces any earlier projectile record stored under this key.
        nbt.put(GansuiNbtKeys.BOULDER_PROJECTILE, projectileData);

        // Launch sound and effect
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.STONE_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.5f);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.8f);
    }

    /**
     * Visualize charging boulder - stone particles rotate around player.
     */
    private static void visualizeChargingBoulder(ServerLevel level, Player player, int size, long chargeTime) {
        Vec3 playerPos = player.position();
        // Particle count and orbit radius grow with size: size 3 gives 12 particles at radius 1.5,
        // and size 7 gives 28 particles at radius 2.7.
        int particlesCount = size * 4;
        double radius = 1.5 + (size - 3) * 0.3; // Larger size = larger rotation radius
        double rotationSpeed = 0.3; // radians per tick
        // The ring turns 0.3 radians per tick of charge, and the modulo keeps the angle within one
        // turn; tick 30 gives 9.0 - 2π ≈ 2.72.
        double currentRotation = (chargeTime * rotationSpeed) % (2 * Math.PI);

        for (int i = 0; i < particlesCount; i++) {
            // Particles are evenly spaced around the ring. sin(2 * angle) raises or lowers each
            // one by up to 0.5 around a height 1.5 above the player's feet, giving two crests per
            // turn.
            double angle = (2 * Math.PI * i / particlesCount) + currentRotation;
            double heightOffset = Math.sin(angle * 2) * 0.5;

            double px = playerPos.x + Math.cos(angle) * radius;
            double py = playerPos.y + 1.5 + heightOffset;
            double pz = playerPos.z + Math.sin(angle) * radius;

            // Draw block-like particle
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), px, py, pz, 1, 0.05, 0.05, 0.05, 0.0);
        }

        // Visual feedback message
        int chargePercent = (int) (chargeTime * 100 / MAX_CHARGE_TIME);
        // chargeTime is already clamped to 60, so the percentage runs from 0 to 100 (30 ticks
        // gives 50). The true flag shows the text on the action bar instead of in chat.
        player.displayClientMessage(Component.literal("§8Boulder Size: " + size + "x" + size + "x" + size + " (Charge: " + chargePercent + "%)"), true);
    }

    /**
     * Find manipulatable blocks (has mineable/pickaxe tag) nearby.
     */
    private static List<BlockPos> findManipulatableBlocks(ServerLevel level, Player player, int radius) {
        List<net.minecraft.core.BlockPos> blocks = new ArrayList<>();
        net.minecraft.core.BlockPos playerPos = player.blockPosition();

        // Every position in the cube around the player's block position is checked, in x, then y,
        // then z order, and the returned list keeps that order.
        for (int x = playerPos.getX() - radius; x <= playerPos.getX() + radius; x++) {
            for (int y = playerPos.getY() - radius; y <= playerPos.getY() + radius; y++) {
                for (int z = playerPos.getZ() - radius; z <= playerPos.getZ() + radius; z++) {
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    if (!state.isAir() && state.is(GANSUI_TAG)) {
                        blocks.add(pos);
                    }
                }
            }
        }

        return blocks;
    }
}
