/*
 * On the server only, execute plays a poof and teleport sound at the caster, moves the caster two
 * blocks back along the target's line of sight at the target's foot height, then plays portal
 * effects where it lands and, for a Mob caster, turns it to face the target.
 */
package net.mcreator.kagurabachicraft.entity.npc.shiba;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class NPCShibaTeleportPrimaryProcedure {

    public static void execute(LivingEntity entity, LivingEntity target) {
        if (entity == null || target == null || entity.level().isClientSide())
            return;

        Level world = entity.level();

        // 1. 시전 전 파티클/사운드
        if (world instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 1, entity.getZ(), 10, 0.3, 0.5, 0.3,
                    0.05);
            world.playSound(null, entity.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f,
                    1.0f);
        }

        // 2. 텔레포트 로직 (상대 시선 방향 후방 2.0블록)
        Vec3 targetLook = target.getLookAngle();

        // getLookAngle is a unit vector, so a target at (10, 64, 10) looking along +X puts the
        // caster at (8, 64, 10); a steep up or down look shortens the step back, since part of the
        // 2.0 falls on Y, which is then replaced.
        Vec3 teleportPos = target.position().subtract(targetLook.scale(2.0));
        // Y는 대상의 발 높이로 맞춤
        teleportPos = new Vec3(teleportPos.x, target.getY(), teleportPos.z);

        // 텔레포트 실행
        entity.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);

        // 3. 시전 후 파티클/사운드
        if (world instanceof ServerLevel sl) {
            // Positions are read after teleportTo, so these particles and the higher-pitched sound
            // appear at the arrival point.
            sl.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1, entity.getZ(), 15, 0.5, 1.0, 0.5,
                    0.1);
            world.playSound(null, entity.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f,
                    1.2f);
        }

        // 타겟 바라보게 설정
        if (entity instanceof Mob mob) {
            mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        }
    }
}
