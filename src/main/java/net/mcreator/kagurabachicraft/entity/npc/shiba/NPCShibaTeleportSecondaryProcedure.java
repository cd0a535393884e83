/*
 * On the server only, execute plays cloud particles and a low-pitched sound at the caster,
 * teleports the target to the caster's x and z, 100 blocks above the caster and capped ten below
 * the build limit, clears the target's fall distance and then shows explosion particles at the
 * caster.
 */
package net.mcreator.kagurabachicraft.entity.npc.shiba;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class NPCShibaTeleportSecondaryProcedure {
    
    public static void execute(LivingEntity entity, LivingEntity target) {
        if (entity == null || target == null || entity.level().isClientSide())
            return;
            
        Level world = entity.level();
        
        // 1. 시전 전 파티클/사운드
        if (world instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY(), entity.getZ(), 
                20, 1.0, 1.0, 1.0, 0.1);
            world.playSound(null, entity.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f, 0.5f);
        }
        
        // 2. 텔레포트 로직 (시전자 위치 기준 100블록 상공)
        
        double currentY = entity.getY();
        // With a max build height of 320, a caster at y 80 sends the target to 180, while a caster
        // at y 250 gives 350, clamped to 310.
        double targetY = currentY + 100.0;
        
        // 세계 최대 높이 제한 확인 (단순 처리)
        if (targetY > world.getMaxBuildHeight() - 10) {
            targetY = world.getMaxBuildHeight() - 10;
        }
        
        // 타겟(적)을 텔레포트 시킴
        target.teleportTo(entity.getX(), targetY, entity.getZ());
        
        // Only the fall distance built up before the teleport is cleared; the drop from the new
        // height still counts.
        target.fallDistance = 0;
        
        target.fallDistance = 0;
        
        // 3. 시전 후 파티클 (시전자 위치)
        if (world instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION, entity.getX(), entity.getY(), entity.getZ(), 
                 5, 0.5, 0.5, 0.5, 0.0);
        }
    }
}
