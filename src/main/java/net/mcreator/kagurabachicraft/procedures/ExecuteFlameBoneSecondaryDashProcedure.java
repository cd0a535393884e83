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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Charged dash: execute launches the player and stores radius and damage in persistent data; tick
 * keeps the state alive until a horizontal collision triggers endDash, or clears it on landing.
 */
public class ExecuteFlameBoneSecondaryDashProcedure {

    // --- Constantes de Configuração ---
    private static final double MIN_DASH_SPEED = 2.0;
    private static final double MAX_DASH_SPEED = 4.0;
    private static final float MIN_EXPLOSION_RADIUS = 3.0f;
    private static final float MAX_EXPLOSION_RADIUS = 7.0f;
    private static final float MIN_DAMAGE = 10.0f;
    private static final float MAX_DAMAGE = 25.0f;

    /**
     * Executa a ação de dash.
     * @param player O jogador que está se movendo.
     * @param chargeDuration A duração da carga em ticks.
     */
    public static void execute(Player player, long chargeDuration) {
        // Unlike the other procedures there is no client check here, so the caller decides which
        // side runs this.
        if (player == null) {
            return;
        }

        // 60 ticks is full charge. Mth.lerp does not clamp, so 90 ticks gives 1.5 and a speed of
        // 5.0; 0 ticks gives the minimums.
        float chargePercent = chargeDuration / 60f;

        // 1. Lógica do Dash: Aplica velocidade instantânea
        double dashSpeed = Mth.lerp(chargePercent, MIN_DASH_SPEED, MAX_DASH_SPEED);
        Vec3 lookVec = player.getLookAngle();
        // Vertical speed is fixed at 0.1 so the dash stays nearly flat whatever the pitch.
        player.setDeltaMovement(lookVec.x * dashSpeed, 0.1, lookVec.z * dashSpeed);
        player.hurtMarked = true;
        // Clears accumulated fall distance so the dash does not end in fall damage.
        player.fallDistance = 0;
        player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.5f, 1.0f);

        // 2. Lógica de Estado: Inicia o "tick" do dash e armazena os dados da explosão
        CompoundTag nbt = player.getPersistentData();
        // These four keys are the whole state shared with tick and endDash; they must be written
        // together.
        nbt.putBoolean("isFlameDashing", true);
        nbt.putBoolean("flameDashAirborne", false);
        nbt.putFloat("flameDashRadius", Mth.lerp(chargePercent, MIN_EXPLOSION_RADIUS, MAX_EXPLOSION_RADIUS));
        nbt.putFloat("flameDashDamage", Mth.lerp(chargePercent, MIN_DAMAGE, MAX_DAMAGE));
    }

    /**
     * O tick de controle do dash.
     * Verifica por colisões e mantém os efeitos visuais.
     * @param player O jogador em dash.
     */
    public static void tick(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // Does nothing unless a dash is active. The flag is cleared on a horizontal collision,
        // or without an explosion when the player lands after leaving the ground.
        if (!nbt.getBoolean("isFlameDashing")) return;

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.3, 0.5, 0.3, 0.05);
            sl.sendParticles(ParticleTypes.LAVA, player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.3, 0.5, 0.3, 0);
        }

        // Condição para terminar o dash: colisão horizontal
        if (player.horizontalCollision) {
            endDash(player);
        } else if (!player.onGround()) {
            nbt.putBoolean("flameDashAirborne", true);
        } else if (nbt.getBoolean("flameDashAirborne")) {
            nbt.remove("isFlameDashing");
            nbt.remove("flameDashAirborne");
        }
    }
    
    /**
     * Finaliza o dash, disparando a explosão e limpando as tags NBT.
     * @param player O jogador que estava em dash.
     */
    private static void endDash(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // The flag is removed before the explosion so a second collision tick cannot fire it
        // again.
        nbt.remove("isFlameDashing"); // Limpa o estado

        // Read back from execute; a missing key reads as 0, which gives no area and no particles.
        float radius = nbt.getFloat("flameDashRadius");
        float baseDamage = nbt.getFloat("flameDashDamage");
        float finalDamage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SORCERY);

        LevelAccessor world = player.level();
        Vec3 pos = player.position();
        
        world.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.0f);
        if (world instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 1.0, pos.z, 5, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.LAVA, pos.x, pos.y, pos.z, (int)(radius * 15), radius * 0.5, radius * 0.5, radius * 0.5, 0.5);
            sl.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, (int)(radius * 40), radius * 0.7, radius * 0.7, radius * 0.7, 0.2);
        }
        
        EffectUtils.createDirectedFallingBlockEffect(
            world, pos, Vec3.ZERO, 
            radius, 1.2, 2.0, 0.6, 
            1.0f, 40, player
        );

        // Zero-size box inflated by radius, so the area is a cube with half-side radius.
        AABB area = new AABB(pos, pos).inflate(radius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> 
            e.isAlive() && !e.is(player) && !player.isAlliedTo(e)
        );

        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, finalDamage, "flame_bone_dash", null);
            target.igniteForSeconds(10);

            Vec3 knockbackDir = target.position().subtract(pos).normalize();
            target.setDeltaMovement(knockbackDir.x * 1.4, 0.6, knockbackDir.z * 1.4);
            target.hurtMarked = true;
        }
    }
}
