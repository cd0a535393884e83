/*
 * Server-side area attack centred 1.5 blocks in front of the player's eyes. It broadcasts a
 * right-punch animation to the dimension, shows explosion particles and sound, and starts the
 * falling-block effect. It then damages every living non-allied entity in a cube around that
 * point, sets each one on fire and pushes it away from the centre. Damage is worked out once
 * through DamageHelper before the loop, so every target takes the same amount.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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

public class ExecuteFlameBonePrimaryProcedure {

    // --- Constantes de Configuração ---
    public static final double RADIUS = 3.5;
    public static final float BASE_DAMAGE = 12f;
    public static final int FIRE_DURATION_SECONDS = 6;

    public static void execute(Player player) {
        // Returning on the client keeps the damage, sound and effects to a single server-side run.
        if (player == null || player.level().isClientSide()) {
            return;
        }

        // 1. Animação enviada aos clientes
        if (player instanceof ServerPlayer) {
        	
        	// The cast to ServerLevel holds because the client case returned above.
        	PacketDistributor.sendToPlayersInDimension((ServerLevel)player.level(), new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("punch_right", player.getId(), false));
        }
        
        
        LevelAccessor world = player.level();
        Vec3 explosionPos = player.getEyePosition().add(player.getLookAngle().scale(1.5));

        if (world instanceof ServerLevel sl) {
            // Efeito de explosão volumosa
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, explosionPos.x, explosionPos.y, explosionPos.z, 2, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.FLAME, explosionPos.x, explosionPos.y, explosionPos.z, 150, RADIUS * 0.5, RADIUS * 0.5, RADIUS * 0.5, 0.1);
        }
        world.playSound(null, BlockPos.containing(explosionPos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 1.2f);

        // 2. Efeito de "Explosão Reversa"
        EffectUtils.createDirectedFallingBlockEffect(
                world, explosionPos, Vec3.ZERO, 3.0, 1.0, 1.5, 0.5, 1.0f, 20, player);

        // 3. Lógica de Dano (AoE com Knockback)
        float finalDamage = DamageHelper.calculate(player, BASE_DAMAGE, DamageHelper.DamageType.SORCERY);
        // A cube 7 blocks on each side, not a sphere, so an entity near a corner, about 6.06
        // blocks from the centre, is still hit.
        AABB area = new AABB(explosionPos.subtract(RADIUS, RADIUS, RADIUS), explosionPos.add(RADIUS, RADIUS, RADIUS));
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e ->
                e.isAlive() && !e.is(player));

        for (LivingEntity target : targets) {
            // Allies are dropped here rather than in the query filter; the result is the same.
            if (player.isAlliedTo(target)) continue;

            // Aplica o dano usando o seu helper
            AttackData.dealDamage(player, target, finalDamage, "flame_bone_primary", null);

            // Aplica o efeito de fogo
            target.igniteForSeconds(FIRE_DURATION_SECONDS);

            // Aplica o Knockback
            Vec3 direction = target.position().subtract(explosionPos).normalize();
            // The direction is normalised in 3D, so a target well above or below the centre gets a
            // weaker sideways push; the vertical part is always replaced by 0.4.
            target.setDeltaMovement(direction.x * 1.0, 0.4, direction.z * 1.0);
            // Flags the velocity change so the server sends it to the target's client.
            target.hurtMarked = true;
        }
    }
}
