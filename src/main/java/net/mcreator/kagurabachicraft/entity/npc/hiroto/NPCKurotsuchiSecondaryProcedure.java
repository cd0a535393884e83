/*
 * Hiroto's ranged throw: within 26 blocks, it launches a cobblestone falling block from just below
 * the caster's eyes toward the target's eyes, then immediately damages the target and knocks it
 * along the same line. The damage does not depend on the block connecting; the block is a separate
 * hazard that can hurt whatever it lands on.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiroto;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Lança uma pedra densa em direção ao alvo e o empurra na mesma direção.
 */
public final class NPCKurotsuchiSecondaryProcedure {

    private NPCKurotsuchiSecondaryProcedure() {
    }

    public static boolean execute(HirotoSogaEntity caster, LivingEntity target) {
        if (caster == null || target == null || !target.isAlive()) return false;
        if (!(caster.level() instanceof ServerLevel serverLevel)) return false;
        if (caster.distanceTo(target) > 26.0D) return false;

        Vec3 from = caster.getEyePosition().add(0.0D, -0.20D, 0.0D);
        Vec3 to = target.getEyePosition();
        Vec3 direction = to.subtract(from).normalize();
        double speed = 1.85D;
        // Speed is in blocks per tick, so the pebble covers 1.85 blocks each tick, with a small
        // 0.08 upward lift added at launch.
        Vec3 launchVelocity = direction.scale(speed);

        FallingBlockEntity pebble = FallingBlockEntity.fall(serverLevel, BlockPos.containing(from), Blocks.COBBLESTONE.defaultBlockState());
        pebble.setPos(from.x, from.y, from.z);
        // The block drops no item, and setHurtsEntities makes its landing deal 4 damage per block
        // fallen, capped at 24.
        pebble.dropItem = false;
        pebble.setHurtsEntities(4.0F, 24);
        ActorMovementRuntime.setVelocity(pebble, launchVelocity.x, launchVelocity.y + 0.08D, launchVelocity.z);

        float baseDamage = 12.0F * NPCKurotsuchiSpecialRuntime.damageMultiplier(caster);
        float damage = DamageHelper.calculate(caster, baseDamage);
        // Base damage is 12, or 14.4 while the special state is active. The target is then pushed
        // at 70% of the launch's horizontal speed with a 0.18 hop.
        AttackData.dealDamage(caster, target, damage, "npc_kurotsuchi_gravity_hurl", null);
        ActorMovementRuntime.setVelocity(target, launchVelocity.x * 0.7D, 0.18D, launchVelocity.z * 0.7D);

        serverLevel.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 0.7D, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.playSound(null, caster.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 0.9F, 0.75F);
        return true;
    }
}
