/*
 * Expands a ground shockwave ring outward from a stored center, half a block per server tick up to
 * a radius of 12, using keys in the player's persistent data. Each tick first publishes eight
 * outward-facing interaction lanes for the current band through InteractionEngine. It then walks
 * the band: it samples ground heights, throws surface blocks outward as falling blocks within a
 * per-tick cap, and damages living entities standing near the ground. Removing the radius key ends
 * the wave and withdraws the published objects, whether the wave reached its limit or the
 * intent-id removal and redirection hooks fired.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GansuiSeismicShockwaveManager {


    /**
     * Vertical allowance used both to size the entity search box and to decide whether an entity
     * stands at the sampled ground height.
     */
    private static final double GROUND_CHECK_TOLERANCE = 1.5;

    private static final int PARTICLES_PER_BLOCK = 8;

    // PERFORMANCE LIMITS
    private static final int MAX_BLOCKS_PER_TICK = 20;
    /**
     * Blocks scatter only where the sample's distance from the center is within 0.3 above a
     * multiple of this spacing; e.g. a sample at 2.5 (remainder 0.1) may scatter, while one at 3.0
     * (remainder 0.6) is skipped.
     */
    private static final double BLOCK_SCATTER_SPACING = 0.8;
    /**
     * Number of lanes published per tick, spaced 45 degrees apart.
     */
    private static final int INTERACTION_SEGMENTS_PER_TICK = 8;
    /**
     * Key under which this ring's runtime objects are replaced and cleared.
     */
    public static final String INTERACTION_PUBLISHER_KEY = "gansui_shockwave_ring";


    public static void tick(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel level)) return;

        CompoundTag tag = player.getPersistentData();

        // Without a stored radius there is no wave; the published objects are cleared anyway, so
        // leftovers from an ended wave are withdrawn on every such tick.
        if (!tag.contains(GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS)) {
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }

        double currentRadius = tag.getDouble(GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS);
        double maxRadius = 12.0;
        double waveSpeed = 0.5;


        // With a start radius of 0, the wave grows to 12 after 24 ticks and is cleared on the
        // following tick.
        if (currentRadius >= maxRadius) {
            tag.remove(GansuiNbtKeys.SHOCKWAVE_X);
            tag.remove(GansuiNbtKeys.SHOCKWAVE_Y);
            tag.remove(GansuiNbtKeys.SHOCKWAVE_Z);
            tag.remove(GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS);
            tag.remove(GansuiNbtKeys.SHOCKWAVE_START_TICK);
            tag.remove(GansuiNbtKeys.SHOCKWAVE_OWNER);
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }

        Vec3 centerPos = new Vec3(
                tag.getDouble(GansuiNbtKeys.SHOCKWAVE_X),
                tag.getDouble(GansuiNbtKeys.SHOCKWAVE_Y),
                tag.getDouble(GansuiNbtKeys.SHOCKWAVE_Z)
        );

        UUID ownerUUID = tag.getUUID(GansuiNbtKeys.SHOCKWAVE_OWNER);
        Player owner = level.getPlayerByUUID(ownerUUID);
        // If the owner is not found in this level, the ticking player stands in as owner.
        if (owner == null) owner = player;

        // The processed band spans half a block either side of the stored radius, and the radius
        // is then stored at the band's outer edge; e.g. a stored 3.0 covers 2.5 to 3.5 and stores
        // 3.5, so consecutive bands overlap by half a block.
        double previousRadius = Math.max(0.0, currentRadius - waveSpeed);
        double newRadius = Math.min(maxRadius, currentRadius + waveSpeed);
        publishShockwaveInteractionObjects(owner, centerPos, previousRadius, newRadius, level.getGameTime());

        processShockwaveRing(level, centerPos, previousRadius, newRadius, owner);

        tag.putDouble(GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS, newRadius);
    }

    private static void publishShockwaveInteractionObjects(Player owner, Vec3 center, double minRadius,
                                                           double maxRadius, long now) {
        if (owner == null) {
            return;
        }
        List<CompoundTag> runtimeObjects = new ArrayList<>();
        // With the usual band width of 1.0, the thickness is 2.1, giving lanes 0.945 wide and 5.04
        // long; the midpoint radius is floored at 0.8 so the first lanes do not all sit on the
        // center.
        double ringRadius = Math.max(0.8, (minRadius + maxRadius) * 0.5);
        double thickness = Math.max(1.0, maxRadius - minRadius + 1.1);
        for (int index = 0; index < INTERACTION_SEGMENTS_PER_TICK; index++) {
            double angle = (Math.PI * 2.0 * index) / (double) INTERACTION_SEGMENTS_PER_TICK;
            Vec3 outward = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            Vec3 origin = center.add(outward.scale(ringRadius));
            // The id encodes the outer radius in tenths and the segment index, e.g.
            // "shockwave_ring:35:3" for radius 3.5; the removal and redirect hooks below match on
            // its prefix.
            String intentId = "shockwave_ring:" + Math.round(maxRadius * 10.0) + ":" + index;
            runtimeObjects.add(InteractionEngine.buildRuntimeObjectIntent(
                    INTERACTION_PUBLISHER_KEY,
                    intentId,
                    "gansui_supportive_2_shockwave",
                    InteractionProfileId.SORCERY_IMPACT,
                    CombatStyleDetector.detectStyle(owner),
                    InteractionIntentShape.lane(Math.max(0.9, thickness * 0.45), Math.max(2.4, thickness * 2.4)),
                    1.30F,
                    1.25F,
                    0.45F,
                    0.10F,
                    0.25F,
                    0.45F,
                    1.35F,
                    1.15F,
                    1.10F,
                    2,
                    0.90F,
                    InteractionSceneType.BREACH_LANE,
                    Set.of(
                            InteractionVerb.FIELD,
                            InteractionVerb.CARRY,
                            InteractionVerb.HEAVY_COMMIT,
                            InteractionVerb.STRUCTURE_SHEAR,
                            InteractionVerb.REDIRECTABLE
                    ),
                    origin,
                    outward,
                    now - 1L,
                    now + 2L
            ));
        }
        // Each tick replaces the whole set under the publisher key; every object carries a window
        // from one tick before to two ticks after the current game time.
        InteractionEngine.replacePublishedRuntimeObjects(owner, INTERACTION_PUBLISHER_KEY, runtimeObjects);
    }

    /**
     * Ignored unless the owner is a player and the id carries the ring prefix; a match ends the
     * whole wave, not just the one segment.
     */
    public static void removeShockwaveByIntentId(LivingEntity owner, String intentId) {
        if (!(owner instanceof Player player)) {
            return;
        }
        if (intentId == null || !intentId.startsWith("shockwave_ring:")) {
            return;
        }
        clearShockwave(player);
    }

    /**
     * Handled exactly like removal: a matching id ends the whole wave.
     */
    public static void redirectShockwaveByIntentId(LivingEntity owner, String intentId, InteractionSceneSpec sceneSpec,
                                                   int sign, double strength) {
        if (!(owner instanceof Player player)) {
            return;
        }
        if (intentId == null || !intentId.startsWith("shockwave_ring:")) {
            return;
        }
        clearShockwave(player);
    }

    /**
     * Removing the radius key alone is enough to stop tick; the center, start and owner keys are
     * removed too, so none of them outlives the wave.
     */
    private static void clearShockwave(Player player) {
        CompoundTag tag = player.getPersistentData();
        tag.remove(GansuiNbtKeys.SHOCKWAVE_X);
        tag.remove(GansuiNbtKeys.SHOCKWAVE_Y);
        tag.remove(GansuiNbtKeys.SHOCKWAVE_Z);
        tag.remove(GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS);
        tag.remove(GansuiNbtKeys.SHOCKWAVE_START_TICK);
        tag.remove(GansuiNbtKeys.SHOCKWAVE_OWNER);
        InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
    }


    private static void processShockwaveRing(ServerLevel level, Vec3 center,
                                             double minRadius, double maxRadius, Player owner) {

        // Angular samples grow with the outer radius to keep the spacing along the circle roughly
        // even: radius 3.5 gives 28, radius 12 gives 96, and any radius of 2 or less gets 16.
        int angleSteps = (int) Math.max(16, maxRadius * 8);

        // Both sets last for one call only, so a block position is examined once per tick and an
        // entity is damaged at most once per tick, though it may be hit again on later ticks as
        // the band moves outward.
        Set<BlockPos> processedBlocks = new HashSet<>();
        Set<UUID> hitEntities = new HashSet<>();

        int blocksScatteredThisTick = 0;

        for (int i = 0; i < angleSteps; i++) {
            double angle = (Math.PI * 2 * i) / angleSteps;

            // Radii are sampled every half block from the inner to the outer edge inclusive; a
            // band of 1.0 yields three samples.
            for (double r = minRadius; r <= maxRadius; r += 0.5) {
                double px = center.x + Math.cos(angle) * r;
                double pz = center.z + Math.sin(angle) * r;

                double groundY = findGroundLevel(level, px, pz, center.y);

                // Columns with no solid block within the scanned depth get no block or entity
                // checks.
                if (groundY != Double.NEGATIVE_INFINITY) {
                    // The offsets cover the solid ground block itself (one below the ground
                    // height) and the two positions above it.
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockPos blockPos = BlockPos.containing(px, groundY + dy, pz);

                        if (processedBlocks.contains(blockPos)) continue;
                        // A position is marked processed before the owner, cap and spacing checks,
                        // so a position rejected by them is not retried at another angle this
                        // tick.
                        processedBlocks.add(blockPos);

                        if (isBlockUnderOwner(blockPos, owner)) continue;

                        // Once 20 blocks have been thrown this tick, sampling continues only for
                        // entity damage.
                        if (blocksScatteredThisTick < MAX_BLOCKS_PER_TICK) {
                            double distanceFromCenter = Math.sqrt((px - center.x) * (px - center.x) +
                                    (pz - center.z) * (pz - center.z));
                            if (distanceFromCenter > 0 && (distanceFromCenter % BLOCK_SCATTER_SPACING) > 0.3) {
                                continue;
                            }

                            BlockState blockState = level.getBlockState(blockPos);
                            // Only solid blocks with an empty or non-solid space above them, and
                            // not protected by the floor rules, are thrown.
                            if (!blockState.isAir() && blockState.isSolid() &&
                                    isBlockOnSurface(level, blockPos) &&
                                    !FloorProtectionRules.shouldProtectDestruction(level, owner, blockPos, 1, 2)) {
                                scatterBlock(level, blockPos, blockState, center);
                                blocksScatteredThisTick++;
                            }
                        }
                    }

                    // The box extends one block to each side of the sample horizontally and runs
                    // from 1.5 below to 4.5 above the ground height.
                    AABB checkBox = new AABB(
                            px - 1.0, groundY - GROUND_CHECK_TOLERANCE, pz - 1.0,
                            px + 1.0, groundY + GROUND_CHECK_TOLERANCE + 3.0, pz + 1.0
                    );

                    List<LivingEntity> entities = level.getEntitiesOfClass(
                            LivingEntity.class, checkBox,
                            e -> e != owner && e.isAlive() && !hitEntities.contains(e.getUUID())
                    );

                    for (LivingEntity targetEntity : entities) {
                        // Recording the entity before damaging it keeps the search filter from
                        // returning it again at later samples this tick.
                        if (isEntityOnGroundLevel(targetEntity, groundY)) {
                            hitEntities.add(targetEntity.getUUID());
                            damageEntity(level, targetEntity, center, owner);
                        }
                    }
                }
            }

            // Visual particles (outside block scatter logic)
            double visualR = (minRadius + maxRadius) / 2.0;
            // Particles are placed at the band's midpoint radius once per angle, independent of
            // the scatter cap.
            double visualX = center.x + Math.cos(angle) * visualR;
            double visualZ = center.z + Math.sin(angle) * visualR;
            double visualY = findGroundLevel(level, visualX, visualZ, center.y);

            if (visualY != Double.NEGATIVE_INFINITY) {
                BlockPos visualGroundPos = BlockPos.containing(visualX, visualY, visualZ);
                BlockState groundState = level.getBlockState(visualGroundPos);

                // Particles use the state at the returned ground height, so they appear only where
                // that position is not air.
                if (!groundState.isAir()) {
                    Vector3f brownColor = new Vector3f(0.4f, 0.3f, 0.2f);
                    DustParticleOptions brownDust = new DustParticleOptions(brownColor, 1.2f);

                    level.sendParticles(brownDust,
                            visualX, visualY + 0.1, visualZ,
                            2, 0.1, 0.05, 0.1, 0.02);

                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState),
                            visualX, visualY + 0.1, visualZ,
                            1, 0.15, 0.1, 0.15, 0.05);
                }
            }
        }
    }

    /**
     * Scans the column from the start height down through ten blocks below it, eleven positions in
     * all, and returns the height of the top face of the first solid block; e.g. a solid block at
     * y 63 gives 64. If none is found, it returns negative infinity.
     */
    private static double findGroundLevel(ServerLevel level, double x, double z, double startY) {
        BlockPos startPos = BlockPos.containing(x, startY, z);

        for (int y = startPos.getY(); y >= startPos.getY() - 10; y--) {
            BlockPos checkPos = new BlockPos(startPos.getX(), y, startPos.getZ());
            BlockState state = level.getBlockState(checkPos);

            if (!state.isAir() && state.isSolid()) {
                return y + 1;
            }
        }

        return Double.NEGATIVE_INFINITY;
    }

    /**
     * A position counts as surface when the block above it is air or not solid.
     */
    private static boolean isBlockOnSurface(ServerLevel level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState aboveState = level.getBlockState(above);
        return aboveState.isAir() || !aboveState.isSolid();
    }

    private static boolean isOnGroundLevel(Player player, double groundY) {
        double playerFeetY = player.getY();
        return Math.abs(playerFeetY - groundY) <= GROUND_CHECK_TOLERANCE;
    }

    /**
     * The two tests together accept feet from 1.5 below to 2.0 above the ground height; e.g. with
     * ground at 64, an entity at 65.8 is hit and one at 66.2 is not.
     */
    private static boolean isEntityOnGroundLevel(LivingEntity entity, double groundY) {
        double entityFeetY = entity.getY();
        return Math.abs(entityFeetY - groundY) <= GROUND_CHECK_TOLERANCE ||
                (entityFeetY >= groundY && entityFeetY <= groundY + 2.0);
    }

    /**
     * A null owner returns false; otherwise the 3x3 columns around the owner are protected at the
     * owner's block level and the level below.
     */
    private static boolean isBlockUnderOwner(BlockPos blockPos, Player owner) {
        if (owner == null) return false;

        BlockPos ownerBlockPos = owner.blockPosition();
        int dx = Math.abs(blockPos.getX() - ownerBlockPos.getX());
        int dz = Math.abs(blockPos.getZ() - ownerBlockPos.getZ());
        int dy = blockPos.getY() - ownerBlockPos.getY();

        return dx <= 1 && dz <= 1 && dy >= -1 && dy <= 0;
    }

    /**
     * The block is removed before the falling entity is spawned at its position.
     */
    private static void scatterBlock(ServerLevel level, BlockPos pos, BlockState state, Vec3 center) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

        Vec3 blockCenter = Vec3.atCenterOf(pos);
        // The direction is flattened to horizontal before normalizing, so blocks fly straight out
        // from the center; a block centered exactly over it gets a zero vector from normalize and
        // only rises.
        Vec3 direction = blockCenter.subtract(center.x, center.y, center.z);
        direction = new Vec3(direction.x, 0, direction.z).normalize();

        FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, pos, state);

        // Horizontal speed falls between 0.6 and 1.0 and upward speed between 0.2 and 0.5 blocks
        // per tick, drawn from the level's random source.
        double horizontalSpeed = 0.6 + (level.getRandom().nextDouble() * 0.4);
        double upwardSpeed = 0.2 + (level.getRandom().nextDouble() * 0.3);

        ActorMovementRuntime.setVelocity(fallingBlock,
                direction.x * horizontalSpeed,
                upwardSpeed,
                direction.z * horizontalSpeed);

        // Each thrown block has a one-in-three chance of being allowed to drop as an item.
        fallingBlock.dropItem = (level.getRandom().nextInt(3) == 0);

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                3, 0.15, 0.15, 0.15, 0.08);
    }

    private static void damageEntity(ServerLevel level, LivingEntity target, Vec3 center, Player owner) {
        // A base of 15 is passed through DamageHelper with the sorcery type, then dealt under the
        // same identifier string the published lanes carry.
        float finalDamage = DamageHelper.calculate(owner, 15.0,
                DamageHelper.DamageType.SORCERY);

        AttackData.dealDamage(owner, target, finalDamage, "gansui_supportive_2_shockwave", null);

        Vec3 targetPos = target.position();
        level.sendParticles(ParticleTypes.EXPLOSION,
                targetPos.x, targetPos.y, targetPos.z,
                3, 0.2, 0.2, 0.2, 0.0);
    }
}
