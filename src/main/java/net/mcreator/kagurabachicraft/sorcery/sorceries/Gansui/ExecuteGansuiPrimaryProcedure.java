/*
 * Performs an instant rock-beam attack. It pulls up to five random pickaxe-mineable blocks from an
 * 11-block cube around the player and draws a particle trail of those block types along the look
 * direction. The beam stops at the first non-air block or living entity within 20 blocks. At that
 * point it rebuilds the pulled blocks into empty cells of a 3x3x3 cube, damages and briefly stuns
 * the entity that stopped the beam, and deals smaller area damage to other living entities nearby.
 * If no usable block is found, it refunds 20 SE, clears the primary cooldown key and reports the
 * failure in chat.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gansui primary attack
 * 
 * Mechanics:
 * 1. Consume random 5 blocks around player (radius search)
 * 2. Calculate look direction and fire beam showing all collected block types
 * 3. First entity hit: direct damage and a short stun
 * 4. Beam continues until it hits a block, an entity or max distance
 * 5. On impact: place blocks in 3x3x3 area around hit location, area damage nearby
 * 6. Blocks randomly scatter within the 3x3x3 cube
 */
public class ExecuteGansuiPrimaryProcedure {

    /**
     * A radius of 5 scans an 11x11x11 cube, which is 1,331 positions.
     */
    private static final int SCAN_RADIUS = 5;
    private static final int BLOCKS_TO_BREAK = 5;
    private static final double ATTACK_DISTANCE = 20.0; // Max beam range
    private static final double CLOUD_LENGTH = 4.0;
    /**
     * The beam head advances 0.3 blocks per step, so a full-range shot takes about 67 steps. Each
     * step redraws a trail of about 14 points reaching 4 blocks behind the head.
     */
    private static final double STEP = 0.3;
    /**
     * These base values go through DamageHelper.calculate with the player before they are applied.
     */
    private static final float DIRECT_DAMAGE = 8.0f;
    private static final float AOE_DAMAGE = 3.0f;
    private static final TagKey<Block> GANSUI_TAG = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "mineable/pickaxe"));

    public static void execute(Player player) {
        if (!(player != null && player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Randomly choose between punch_left and punch_right animations
        String[] punchAnimations = {"punch_left", "punch_right"};
        // One of the two punch animations is chosen at random; it plays before the block check, so
        // it also plays on a failed cast.
        String selectedAnimation = punchAnimations[serverLevel.getRandom().nextInt(punchAnimations.length)];
        PlayerAnimationUtils.playAnimation(player, selectedAnimation, true);

        List<BlockState> collectedBlocks = new ArrayList<>();
        List<BlockPos> availableBlocks = findManipulatableBlocks(serverLevel, player, SCAN_RADIUS);
        // With nothing to pull, the cast is undone: SE is credited back, the persistent cooldown
        // key is removed so the ability can be used again at once, and a red chat message explains
        // why.
        if (availableBlocks.isEmpty()) {
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            // Refund cost
            vars.currentSE += 20.0;
            vars.syncPlayerVariables(player);
            // Clear cooldown so player can recast immediately (failed cast detected)
            player.getPersistentData().remove(GansuiSorcery.PRIMARY_COOLDOWN_KEY);
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("No manipulatable blocks nearby.").withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }

        // Having fewer than five usable blocks is allowed; the beam then carries fewer block
        // states, and always at least one, because the empty case has already returned.
        int blocksToBreak = Math.min(BLOCKS_TO_BREAK, availableBlocks.size());
        for (int i = 0; i < blocksToBreak; i++) {
            // Picking a random index and removing it draws without repeats.
            int randomIdx = serverLevel.getRandom().nextInt(availableBlocks.size());
            BlockPos sourcePos = availableBlocks.remove(randomIdx);
            BlockState blockState = serverLevel.getBlockState(sourcePos);
            collectedBlocks.add(blockState);

            // A protected position keeps its block, but its state was already collected, so it
            // still shows in the beam and can be placed at impact.
            if (!net.mcreator.kagurabachicraft.util.FloorProtectionRules.shouldProtectDestruction(serverLevel, player, sourcePos, 1, 2)) {
                serverLevel.setBlock(sourcePos, Blocks.AIR.defaultBlockState(), 3);
            }
            serverLevel.sendParticles(ParticleTypes.CRIT, sourcePos.getX() + 0.5, sourcePos.getY() + 0.5, sourcePos.getZ() + 0.5, 5, 0.3, 0.3, 0.3, 0.1);
        }

        // Fire beam in player direction
        RandomSource random = serverLevel.getRandom();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition().add(lookVec.scale(1.5));
        // The projectile shape uses the same 1.35 radius and 20-block range as the beam's hit test
        // below.
        net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine.publishCustomIntent(player, "gansui_primary_direct", net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId.SORCERY_IMPACT, net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape.projectile(1.35, ATTACK_DISTANCE), 1.22f, 1.08f, 0.52f, 0.24f, 0.0f, 0.25f, 0.9f, 1.25f, 1.2f, 2, 0.82f, net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType.SHEAR_PLANE, java.util.Set.of(net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.PROJECTILE, net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.PIERCE, net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.REDIRECTABLE, net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.STRUCTURE_SHEAR), 6);
        boolean hasHit = false;
        Vec3 impactPos = null;

        // Stays null unless the beam is stopped by an entity rather than by a block.
        Entity tempFirstHitEntity = null;
        // The loop ends on the first step where hasHit becomes true, so the head never moves past
        // the impact point.
        for (double i = 0.0; i < ATTACK_DISTANCE && !hasHit; i += STEP) {
            Vec3 headPos = startPos.add(lookVec.scale(i));

            for (double j = 0.0; j < CLOUD_LENGTH; j += STEP) {
                Vec3 particlePos = headPos.subtract(lookVec.scale(j));
                // Every collected block state is drawn at each trail point and sent to every
                // player in the level with the force flag set. A full 67-step shot with five
                // blocks therefore sends roughly 67 × 14 × 5 = 4,690 particle calls per player.
                for (BlockState block : collectedBlocks) {
                    double spreadX = (random.nextDouble() - 0.5) * 0.3;
                    double spreadY = (random.nextDouble() - 0.5) * 0.3;
                    double spreadZ = (random.nextDouble() - 0.5) * 0.3;

                    for (ServerPlayer serverPlayer : serverLevel.players()) {
                        serverLevel.sendParticles(serverPlayer, new BlockParticleOption(ParticleTypes.BLOCK, block), true, particlePos.x + spreadX, particlePos.y + spreadY, particlePos.z + spreadZ, 2, 0.05, 0.05, 0.05, 0.01);
                    }
                }
            }

            // The block test runs first, and any non-air block stops the beam, not only tagged
            // ones; the entity check is then skipped for that step.
            BlockPos checkPos = BlockPos.containing(headPos);
            BlockState blockState = serverLevel.getBlockState(checkPos);
            if (!blockState.isAir()) {
                hasHit = true;
                impactPos = headPos;
            }

            if (!hasHit) {
                // The hitbox is a cube 2.7 blocks wide centred on the head, and the caster is
                // excluded.
                AABB hitbox = new AABB(headPos, headPos).inflate(1.35);
                List<Entity> targets = serverLevel.getEntities(player, hitbox, e -> e instanceof LivingEntity && !e.is(player));
                if (!targets.isEmpty()) {
                    hasHit = true;
                    impactPos = headPos;
                    // Only the first entity in the query result becomes the direct target; other
                    // entities near the impact are handled by the area damage.
                    tempFirstHitEntity = targets.get(0);
                }
            }
        }

        // The filter lambda below needs an effectively final variable, so the loop's result is
        // copied here.
        final Entity firstHitEntity = tempFirstHitEntity;

        if (!hasHit) {
            // A miss lands at full range, 20 blocks past the start point, which is itself 1.5
            // blocks ahead of the eyes.
            impactPos = startPos.add(lookVec.scale(ATTACK_DISTANCE));
        }

        // Place blocks at impact location in 3x3x3 area
        if (impactPos != null) {
            BlockPos centerImpact = BlockPos.containing(impactPos);
            List<net.minecraft.core.BlockPos> spawnPositions = new ArrayList<>();

            // Generate 3x3x3 area positions
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        // This gives 27 positions: the impact block and all its neighbours.
                        spawnPositions.add(centerImpact.offset(x, y, z));
                    }
                }
            }

            // Spawn blocks randomly within 3x3x3 area
            int blocksPlaced = 0;
            for (BlockState block : collectedBlocks) {
                if (spawnPositions.isEmpty()) {
                    break;
                }

                // Try to place at random position
                for (int attempt = 0; attempt < 5 && !spawnPositions.isEmpty(); attempt++) {
                    int randomIdx = random.nextInt(spawnPositions.size());
                    net.minecraft.core.BlockPos spawnPos = spawnPositions.remove(randomIdx);
                    if (serverLevel.getBlockState(spawnPos).isAir()) {
                        serverLevel.setBlock(spawnPos, block, 3);
                        blocksPlaced++;
                        break;
                    }
                }
            }

            float directDamage = net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(player, (double) DIRECT_DAMAGE);
            float aoeDamage = net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(player, (double) AOE_DAMAGE);
            // Only an entity that stopped the beam takes the direct hit and the 15-tick stun; a
            // block impact skips this step.
            if (firstHitEntity instanceof LivingEntity livingTarget) {
                net.mcreator.kagurabachicraft.util.AttackData.dealDamage(player, livingTarget, directDamage, "gansui_primary_direct", null);
                net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery.applyCoinStun(livingTarget, serverLevel.getGameTime(), 15, false); // 0.75s stun
            }

            // inflate(2.0) makes a 4-block cube around the impact. The filter excludes the caster
            // and the direct target, so the direct target is not damaged twice.
            AABB aoeBox = new AABB(impactPos, impactPos).inflate(2.0);
            List<Entity> aoeTargets = serverLevel.getEntities(player, aoeBox, e -> e instanceof LivingEntity && !e.is(player) && e != firstHitEntity);
            for (Entity entity : aoeTargets) {
                if (entity instanceof LivingEntity livingEntity) {
                    net.mcreator.kagurabachicraft.util.AttackData.dealDamage(player, livingEntity, aoeDamage, "gansui_primary_aoe", null);
                }
            }
            if (!aoeTargets.isEmpty()) {
            }

            // Sound effect on impact
            serverLevel.playSound(null, centerImpact, net.minecraft.sounds.SoundEvents.STONE_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
            // The impact sound and explosion particles play for hits and misses alike.
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, impactPos.x, impactPos.y, impactPos.z, 5, 0.5, 0.5, 0.5, 0.0);
        }
    }

    private static List<net.minecraft.core.BlockPos> findManipulatableBlocks(ServerLevel level, Player player, int radius) {
        List<net.minecraft.core.BlockPos> blocks = new ArrayList<>();
        net.minecraft.core.BlockPos playerPos = player.blockPosition();

        // Every position within the radius on each axis is scanned, in x, then y, then z order,
        // and the list keeps that order.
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
