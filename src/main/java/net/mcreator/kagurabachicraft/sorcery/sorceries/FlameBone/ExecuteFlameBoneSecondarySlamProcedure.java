/*
 * Performs an immediate flame slam at the player's current position, with no wait for landing. It
 * plays the fall1 animation, explosion and wither sounds, particles and a falling-block effect. It
 * then records a 20-tick counter, the radius and the slam centre in persistent data. Finally every
 * living, non-allied entity in a cube of the configured radius takes scaled damage, a 150-tick
 * burn and outward knockback.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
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
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteFlameBoneSecondarySlamProcedure {
    public static void execute(Player player) {
        if (player == null)
            return;

        float radius = FlameBoneConfig.SECONDARY_SLAM_RADIUS;
        // Damage is scaled at call time from SECONDARY_SLAM_DAMAGE, unlike the jump, which scales
        // its stored value only on landing.
        float damage = net.mcreator.kagurabachicraft.util.DamageHelper.calculate(player, FlameBoneConfig.SECONDARY_SLAM_DAMAGE,
                net.mcreator.kagurabachicraft.util.DamageHelper.DamageType.SORCERY);

        LevelAccessor world = player.level();
        Vec3 slamPos = player.position();
        BlockPos centerPos = BlockPos.containing(slamPos);

        // execute may run on either side: a client only sets its own animation, while a server
        // player broadcasts it to the whole dimension.
        if (player.level().isClientSide()) {
            net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler.setAnimationClientside(player, "fall1", false);
        }
        if (player instanceof ServerPlayer) {
            PacketDistributor.sendToPlayersInDimension((ServerLevel) player.level(),
                    new net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("fall1", player.getId(), false));
        }
        world.playSound(null, centerPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.8f);
        world.playSound(null, centerPos, SoundEvents.WITHER_HURT, SoundSource.PLAYERS, 1.2f, 1.0f);

        if (world instanceof ServerLevel serverLevel) {
            // At the default radius 6.0 this emits 6 lava and 24 flame particles, spread 3.6 and
            // 4.8 blocks on every axis, vertically too, unlike the jump.
            serverLevel.sendParticles(ParticleTypes.LAVA, slamPos.x, slamPos.y, slamPos.z, (int) (1 * radius), 0.6 * radius, 0.6 * radius, 0.6 * radius, 0.5);
            serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), slamPos.x, slamPos.y, slamPos.z,
                    (int) (4 * radius), 0.8 * radius, 0.8 * radius, 0.8 * radius, 0.2);
            net.mcreator.kagurabachicraft.util.EffectUtils.createDirectedFallingBlockEffect(world, slamPos, new Vec3(0, -1, 0), radius, radius * 0.8, 0.6 * 1.0, 0.5,
                    2.0f, 20, player);
        }

        CompoundTag nbt = player.getPersistentData();
        // These values are written for later ticks to use; nothing in this method reads them back.
        nbt.putInt(FlameBoneSorcery.SECONDARY_SLAM_EFFECT_TICKS_KEY, 20);
        nbt.putFloat(FlameBoneSorcery.SECONDARY_SLAM_RADIUS_KEY, radius);
        nbt.putDouble(FlameBoneSorcery.SECONDARY_SLAM_X_KEY, slamPos.x);
        nbt.putDouble(FlameBoneSorcery.SECONDARY_SLAM_Y_KEY, slamPos.y);
        nbt.putDouble(FlameBoneSorcery.SECONDARY_SLAM_Z_KEY, slamPos.z);

        // Apply damage and knockback
        AABB area = new AABB(slamPos.subtract(radius, radius, radius), slamPos.add(radius, radius, radius));
        // The box spans slamPos ± radius on each axis, a 12-block cube at radius 6, so corner
        // targets can be more than 6 blocks away.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !e.is(player) && !player.isAlliedTo(e));

        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, damage, "flame_bone_slam", null);
            CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.FLAME_BONE, 150, "flame_bone_slam");
            Vec3 knockbackDir = target.position().subtract(slamPos).normalize();
            SorceryEffects.applyKnockback(target, knockbackDir, 1.2, 0.5, null, 0);
        }
    }
}
