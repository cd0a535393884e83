/*
 * Arms a flame-boosted leap and detonates it on landing. execute halves horizontal speed, sets
 * upward velocity, and writes an armed flag plus the blast radius and base damage into the
 * player's persistent data. tick runs on the server after every player tick through onPlayerTick
 * and does nothing until that flag is set. While the flag is set, tick trails particles on the way
 * up and adds the player to AIRBORNE once they leave the ground. The first grounded tick after
 * that clears the flag and hits every living, non-allied entity in a box around the landing point.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteFlameBoneSecondaryJumpProcedure {

    /**
     * Holds players seen off the ground since their jump was armed, and membership is what tells a
     * real landing apart from the grounded cast tick. Weak keys let an entry disappear along with
     * its player object.
     */
    private static final Set<Player> AIRBORNE = Collections.newSetFromMap(new WeakHashMap<>());

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player != null && !player.level().isClientSide) {
            tick(player);
        }
    }

    public static void execute(Player player) {
        if (player == null)
            return;

        double jumpHeight = FlameBoneConfig.SECONDARY_JUMP_HEIGHT;
        float explosionRadius = FlameBoneConfig.SECONDARY_JUMP_EXPLOSION_RADIUS;
        float damage = FlameBoneConfig.SECONDARY_JUMP_DAMAGE;

        // Horizontal speed is halved (x and z times 0.5), then the vertical component is replaced
        // outright, so the rise always starts at the configured 2.0 whatever the prior vertical
        // motion.
        ActorMovementRuntime.multiplyVelocity(player, 0.5, 1.0, 0.5);
        ActorMovementRuntime.setVerticalVelocity(player, jumpHeight);

        player.level().playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.5f, 0.8f);

        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean(FlameBoneSorcery.SECONDARY_JUMP_WAITING_FOR_LANDING_KEY, true);
        // Clears a stale entry from an earlier jump; otherwise the player would count as already
        // airborne and detonate on this cast tick while still standing.
        AIRBORNE.remove(player);
        // Radius and unscaled damage are captured here; tick reads them back on landing and only
        // then scales the damage through DamageHelper.
        nbt.putFloat(FlameBoneSorcery.SECONDARY_JUMP_RADIUS_KEY, explosionRadius);
        nbt.putFloat(FlameBoneSorcery.SECONDARY_JUMP_DAMAGE_KEY, damage);
    }

    public static void tick(Player player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(FlameBoneSorcery.SECONDARY_JUMP_WAITING_FOR_LANDING_KEY)) {
            return;
        }

        if (player.getDeltaMovement().y > 0) {
            if (player.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), player.getX(), player.getY(), player.getZ(), 1, 0.2,
                        0.2, 0.2, 0.05);
            }
        }

        if (!player.onGround()) {
            AIRBORNE.add(player);
        }

        // Requiring that the player was seen off the ground keeps the blast from going off on the
        // cast tick itself, while the player is still on the ground. Standing still would never
        // trigger it, and the flag would stay armed.
        if (player.onGround() && AIRBORNE.remove(player)) {
            // The flag is cleared first so this landing is handled once; another execute is needed
            // to arm it again.
            nbt.remove(FlameBoneSorcery.SECONDARY_JUMP_WAITING_FOR_LANDING_KEY);
            player.fallDistance = 0;

            LevelAccessor world = player.level();
            Vec3 landPos = player.position();
            BlockPos centerPos = BlockPos.containing(landPos);

            float radius = nbt.getFloat(FlameBoneSorcery.SECONDARY_JUMP_RADIUS_KEY);
            float damage = net.mcreator.kagurabachicraft.util.DamageHelper.calculate(player, nbt.getFloat(FlameBoneSorcery.SECONDARY_JUMP_DAMAGE_KEY),
                    net.mcreator.kagurabachicraft.util.DamageHelper.DamageType.SORCERY);

            if (player instanceof ServerPlayer) {
                PacketDistributor.sendToPlayersInDimension((ServerLevel) world,
                        new net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("fall1", player.getId(), false));
            }

            world.playSound(null, centerPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.2f);

            if (world instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, landPos.x, landPos.y, landPos.z, 1, 0.0, 0.0, 0.0, 0.0);
                // Particle counts and spread scale with the stored radius: at the default 5.0 that
                // is 5 lava and 20 flame particles, spread 3.0 and 4.0 blocks horizontally.
                serverLevel.sendParticles(ParticleTypes.LAVA, landPos.x, landPos.y, landPos.z, (int) (1 * radius), 0.6 * radius, 0.4, 0.6 * radius, 0.5);
                serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), landPos.x, landPos.y, landPos.z, (int) (4 * radius),
                        0.8 * radius, 0.8, 0.8 * radius, 0.2);
                net.mcreator.kagurabachicraft.util.EffectUtils.createDirectedFallingBlockEffect(world, landPos, new Vec3(0, -1, 0), radius, radius * 0.8,
                        0.6 * 1.0, 0.5, 2.0f, 20, player);
            }

            // Apply damage and knockback
            AABB area = new AABB(landPos, landPos).inflate(radius);
            // The area is an axis-aligned cube of side 2 × radius (10 blocks at radius 5) around
            // the landing point, so corners reach past the radius. The filter drops dead entities,
            // the caster and anyone allied to them.
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !e.is(player) && !player.isAlliedTo(e));

            for (LivingEntity target : targets) {
                AttackData.dealDamage(player, target, damage, "flame_bone_jump", null);
                CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.FLAME_BONE, 140, "flame_bone_jump");
                // Knockback points from the landing point outward; a target at that exact spot
                // gets a zero vector from normalize.
                Vec3 knockbackDir = target.position().subtract(landPos).normalize();
                SorceryEffects.applyKnockback(target, knockbackDir, 1.2, 0.5, null, 0);
            }
        }
    }
}
