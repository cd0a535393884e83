/*
 * Performs the server-side Magatsumi dragonfly strike and later ends its active state. execute
 * stores an end tick 20 ticks ahead in the player's persistent data and plays sounds. It then
 * publishes an interaction intent, breaks tagged blocks along the look ray, and damages living
 * entities roughly in front of the eyes, turning the health actually lost into infection. tick
 * clears the state only once the active flag is true, the primary Magatsumi slot is released and
 * the stored end tick has passed. execute never sets that flag itself.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteMagatsumiDragonflyProcedure {

    /**
     * Added to the current game time to form the end tick; at the standard 20 ticks per second
     * this is one second.
     */
    private static final int ANIMATION_DURATION_TICKS = 20;
    /**
     * The look vector has unit length, so a y below -0.5 means aiming more than 30 degrees
     * downward, and then no blocks are broken at all.
     */
    private static final double LOOK_DOWN_BREAK_THRESHOLD = -0.5;

    /**
     * Only blocks in this tag are ever broken by the beam; everything else on the path is left in
     * place.
     */
    private static final TagKey<Block> BREAKABLE_TAG = BlockTags.create(
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact")
    );

    public static void execute(Player player, long chargeDuration) {
        if (player == null || player.level().isClientSide()) return;

        double chargeMultiplier = 1.0;

        CompoundTag nbt = player.getPersistentData();
        nbt.putLong(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_END_TICK, player.level().getGameTime() + ANIMATION_DURATION_TICKS);

        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.8F, 1.5F);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 1.0F, 1.2F);

        // The sounds above still play on any non-client level, but block breaking and entity
        // queries need the ServerLevel cast.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        Vec3 startPos = player.getEyePosition();
        Vec3 lookDir = player.getLookAngle();
        // With the multiplier at 1.0 the lane is 12 blocks long and base damage is 10 before the
        // enchanted-blade scaling.
        double range = 12.0 * chargeMultiplier;
        double width = 1.5D;
        float baseDamage = (float) (10.0 * chargeMultiplier);
        float damage = DamageHelper.calculateEnchantedBladeDamage(player, baseDamage);

        // The published lane is max(0.9, 1.5 + 0.45) = 1.95 wide and max(4, 12) = 12 long.
        InteractionEngine.publishCustomIntent(
                player,
                "magatsumi_dragonfly",
                InteractionProfileId.SORCERY_IMPACT,
                InteractionIntentShape.lane(Math.max(0.9D, width + 0.45D), Math.max(4.0D, range)),
                1.4F, 1.15F, 0.75F,
                0.20F, 0.15F, 0.45F,
                1.0F, 1.1F, 1.2F,
                2, 0.95F,
                InteractionSceneType.BREACH_LANE,
                Set.of(
                        InteractionVerb.BEAM,
                        InteractionVerb.PIERCE,
                        InteractionVerb.HEAVY_COMMIT,
                        InteractionVerb.STRUCTURE_SHEAR,
                        InteractionVerb.REDIRECTABLE
                ),
                8
        );

        breakBlocksAlongPath(serverLevel, player, startPos, lookDir, range, width);

        Vec3 endPos = startPos.add(lookDir.scale(range));
        // The box spans eye to endpoint and grows by 1.5 on every side, a coarse pre-filter that
        // the angle test below narrows.
        AABB hitbox = new AABB(startPos, endPos).inflate(width);
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, hitbox, e -> e != player && e.isAlive() && !e.isRemoved());

        for (LivingEntity target : targets) {
            Vec3 toTarget = target.getEyePosition().subtract(startPos).normalize();
            // Both vectors are unit length, so a dot above 0.8 keeps targets within about 37
            // degrees of the look direction.
            if (lookDir.dot(toTarget) > 0.8) {
                // Health plus absorption is compared before and after the hit, and negatives are
                // clamped. Dropping from 20 to 12 gives 8 infection input, and a blocked hit gives
                // 0.
                float beforeHp = target.getHealth() + target.getAbsorptionAmount();
                AttackData.dealDamage(player, target, damage, "magatsumi_dragonfly", null);
                float afterHp = target.getHealth() + target.getAbsorptionAmount();
                MagatsumiInfectionManager.addInfectionFromDamage(player, target, Math.max(0.0F, beforeHp - afterHp));
            }
        }
    }

    /**
     * Samples the ray every 0.5 blocks and checks the 3x3x3 block neighbourhood of each sample, so
     * overlapping neighbourhoods revisit the same positions.
     */
    private static void breakBlocksAlongPath(ServerLevel level, Player player, Vec3 start, Vec3 direction, double range, double width) {
        if (direction.y < LOOK_DOWN_BREAK_THRESHOLD) return;

        double playerX = player.getX();
        double playerZ = player.getZ();
        double playerY = player.getY();

        int blocksBroken = 0;
        int maxBlocks = 24;

        // With range 12 this gives 25 samples, from 0 to 12 inclusive, stopping early once 24
        // breaks have been attempted.
        for (double dist = 0; dist <= range && blocksBroken < maxBlocks; dist += 0.5) {
            Vec3 currentPos = start.add(direction.scale(dist));

            int checkRadius = 1;
            for (int dx = -checkRadius; dx <= checkRadius; dx++) {
                for (int dy = -checkRadius; dy <= checkRadius; dy++) {
                    for (int dz = -checkRadius; dz <= checkRadius; dz++) {
                        BlockPos checkPos = BlockPos.containing(currentPos.x + dx, currentPos.y + dy, currentPos.z + dz);

                        // Never break the blocks directly beneath the player
                        if (checkPos.getY() < playerY
                                && Math.abs(checkPos.getX() - playerX) <= 1.0
                                && Math.abs(checkPos.getZ() - playerZ) <= 1.0) {
                            continue;
                        }

                        Vec3 blockCenter = Vec3.atCenterOf(checkPos);
                        Vec3 toBlock = blockCenter.subtract(start);
                        // Projects the block centre onto the ray to find how far along it the
                        // block lies.
                        double projectionLength = toBlock.dot(direction);

                        // Blocks behind the eye or past the range end are skipped even if a
                        // sample's neighbourhood reaches them.
                        if (projectionLength < 0 || projectionLength > range) continue;

                        Vec3 closestPointOnLine = start.add(direction.scale(projectionLength));
                        double distFromLine = blockCenter.distanceTo(closestPointOnLine);

                        // The block tube radius is 0.8, much narrower than the 1.5 inflation used
                        // for entities.
                        if (distFromLine <= 0.8) {
                            BlockState state = level.getBlockState(checkPos);
                            // The cap is rechecked here because the outer loop condition is only
                            // tested between samples, not inside the neighbourhood loops.
                            if (state.is(BREAKABLE_TAG) && blocksBroken < maxBlocks) {
                                // Protected positions are skipped without counting toward the
                                // 24-block cap.
                                if (FloorProtectionRules.shouldProtectDestruction(level, player, checkPos, 2, 2)) continue;
                                BlockBreaker.tryBreakGameplayBlock(level, checkPos, player, false, DestructionProfile.BEAM_PATH);
                                // Counts each attempt whether or not the break call actually
                                // removed the block.
                                blocksBroken++;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void tick(Player player) {
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();

        if (!nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE)) return;

        // While the primary slot is held the strike stays active, even after the end tick has
        // passed.
        boolean isHolding = player.getPersistentData().getBoolean(SorceryNbtKeys.isHolding("Magatsumi", AbilitySlot.PRIMARY));
        if (isHolding) return;

        if (!nbt.contains(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_END_TICK)) return;
        long endTick = nbt.getLong(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_END_TICK);

        if (player.level().getGameTime() < endTick) return;

        // Clearing both keys makes later calls return early until the flag is set again.
        nbt.putBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE, false);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_END_TICK);

        PlayerAnimationUtils.stopAnimation(player);

        if (player instanceof ServerPlayer serverPlayer) {
            // Tells the owning client that the dragonfly state is no longer active.
            PacketDistributor.sendToPlayer(serverPlayer, new MagatsumiDragonflySyncPacket(false));
        }
    }
}
