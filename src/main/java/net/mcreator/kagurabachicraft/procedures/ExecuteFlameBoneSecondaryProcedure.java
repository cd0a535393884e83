package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fixed-length dash: execute sets a 15-tick countdown and tickDash counts it down, exploding where
 * the player is when it reaches zero.
 */
public class ExecuteFlameBoneSecondaryProcedure {

    // --- Constantes de Configuração ---
    public static final double DASH_DISTANCE = 25.0; // Distância do dash
    public static final double DASH_SPEED = 2.5;     // Quão rápido o jogador se move
    public static final double EXPLOSION_RADIUS = 5.0; // Quão grande é a explosão final
    public static final float EXPLOSION_BASE_DAMAGE = 25f; // Dano base da explosão
    public static final int EXPLOSION_FIRE_SECONDS = 10; // Tempo de fogo da explosão

    /**
     * Executa a ação de dash.
     */
    public static void execute(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        // 1. Lógica do Dash: Aplica velocidade instantânea
        Vec3 look = player.getLookAngle();
        player.setDeltaMovement(look.x * DASH_SPEED, 0.2, look.z * DASH_SPEED);
        player.hurtMarked = true; // Sincroniza o movimento
        
        player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.5f, 1.0f);
        
        // 2. Lógica de Estado: Inicia o "tick" do dash
        CompoundTag nbt = player.getPersistentData();
        // The flameDashTicks key is the only state; other flame dash procedures use different
        // keys, so they do not clash.
        nbt.putInt("flameDashTicks", 15); // Dura por 15 ticks (0.75s)
    }

    /**
     * O tick de controle do dash.
     * Gerencia os efeitos e dispara a explosão final.
     */
    public static void tickDash(Player player) {
        CompoundTag nbt = player.getPersistentData();
        int ticksLeft = nbt.getInt("flameDashTicks");

        // A missing key reads as 0, so players who are not dashing exit here.
        if (ticksLeft <= 0) return;

        LevelAccessor world = player.level();

        // Efeito contínuo de partículas durante o dash
        if (world instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.3, 0.5, 0.3, 0.02);
        }

        // The explosion fires on the tick that moves the count from 1 to 0, which is the 15th call
        // after execute.
        ticksLeft--;
        if (ticksLeft > 0) {
            nbt.putInt("flameDashTicks", ticksLeft);
        } else {
            // Fim do dash: limpa a tag e dispara a explosão
            nbt.remove("flameDashTicks");
            Vec3 pos = player.position();

            // Efeitos da Explosão Final
            if (world instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 1.0, pos.z, 5, 0, 0, 0, 0);
                sl.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + 1.0, pos.z, 50, EXPLOSION_RADIUS / 2, 1.0, EXPLOSION_RADIUS / 2, 0.5);
            }
            world.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.0f);
            world.playSound(null, BlockPos.containing(pos), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.8f, 1.5f);

            EffectUtils.createDirectedFallingBlockEffect(
                    world, pos, Vec3.ZERO,
                    EXPLOSION_RADIUS,
                    1.2,
                    2.0,
                    0.6,
                    1.0f, 40, player
            );

            // Lógica de Dano da Explosão
            float finalDamage = DamageHelper.calculate(player, EXPLOSION_BASE_DAMAGE, DamageHelper.DamageType.SORCERY);
            // Cube with half-side 5; corners reach about 8.66 blocks.
            AABB area = new AABB(pos.subtract(EXPLOSION_RADIUS, EXPLOSION_RADIUS, EXPLOSION_RADIUS), pos.add(EXPLOSION_RADIUS, EXPLOSION_RADIUS, EXPLOSION_RADIUS));
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e ->
                    e.isAlive() && !e.is(player));

            for (LivingEntity target : targets) {
                // Allied entities take no damage, fire or knockback.
                if (player.isAlliedTo(target)) continue;

                AttackData.dealDamage(player, target, finalDamage, "flame_bone_secondary", null);
                target.igniteForSeconds(EXPLOSION_FIRE_SECONDS);

                Vec3 direction = target.position().subtract(pos).normalize();
                target.setDeltaMovement(direction.x * 1.4, 0.6, direction.z * 1.4);
                target.hurtMarked = true;
            }
        }
    }
}
