/*
 * Charged ground slam resolved in a single call. The charge time sets the radius and base damage.
 * On the client the call only starts the local fall animation. On the server it broadcasts that
 * animation, plays sounds and particles, and breaks blocks inside a sphere around the player's
 * feet. It then records the slam's centre, radius and a 20-tick counter in persistent data, and
 * damages, ignites and knocks back living non-allied entities in a cube around the same point.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteFlameBoneSecondarySlamProcedure {

    // --- Constantes de Configuração ---
    private static final float MIN_RADIUS = 4.0f;
    private static final float MAX_RADIUS = 8.0f;
    private static final float MIN_DAMAGE = 10.0f;
    private static final float MAX_DAMAGE = 20.0f;
    private static final long MAX_CHARGE_TICKS = 60;

    /**
     * Executa o impacto com a carga acumulada.
     * @param player O jogador que está atacando.
     * @param chargeDuration A duração da carga em ticks.
     */
    public static void execute(Player player, long chargeDuration) { 
        if (player == null) return;

        // Proporção da carga (60 ticks = carga máxima)
        float chargePercent = Math.min(chargeDuration / 60f, 1f);
        // Capped at full charge: 60 ticks or more gives radius 8 and base damage 20.
        float radius = Mth.lerp(chargePercent, MIN_RADIUS, MAX_RADIUS);
        // At 30 ticks the ratio is 0.5, giving radius 6 and base damage 15.
        float baseDamage = Mth.lerp(chargePercent, MIN_DAMAGE, MAX_DAMAGE);
        float finalDamage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SORCERY);

        LevelAccessor world = player.level();
        Vec3 pos = player.position();
        // Block positions are measured from the block containing the player's feet, while the
        // entity query uses the exact position.
        BlockPos centerPos = BlockPos.containing(pos);
        // On the client it only plays the local animation and returns; the blocks and damage below
        // run on the server.
        if(player.level().isClientSide() == true) {	
        	SetupAnimationsProcedure.setAnimationClientside(player, "fall1", false);
        	return;
        }
        if (player instanceof ServerPlayer) {
        	// The cast holds because the client case returned above.
        	PacketDistributor.sendToPlayersInDimension((ServerLevel)player.level(), new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("fall1", player.getId(), false));
        }

        world.playSound(null, centerPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.8f);
        world.playSound(null, centerPos, SoundEvents.WITHER_HURT, SoundSource.PLAYERS, 1.2f, 1.0f);
        
        if (world instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 10, 0, 0, 0, 0);
            // Particle counts grow with the radius: radius 6 gives 120 lava and 300 flame
            // particles.
            sl.sendParticles(ParticleTypes.LAVA, pos.x, pos.y, pos.z, (int)(radius * 20), radius * 0.6, radius * 0.6, radius * 0.6, 0.5);
            sl.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, (int)(radius * 50), radius * 0.8, radius * 0.8, radius * 0.8, 0.2);
        }

        // Flooring keeps the loop inside the sphere's bounding cube; radius 6.5 loops offsets from
        // -6 to 6.
        int blockRadius = (int) Math.floor(radius);
        for (int x = -blockRadius; x <= blockRadius; x++) {
            for (int y = -blockRadius; y <= blockRadius; y++) {
                for (int z = -blockRadius; z <= blockRadius; z++) {
                    BlockPos currentPos = centerPos.offset(x, y, z);
                    // Compares integer block offsets against the float radius, which keeps the
                    // area a sphere: at radius 4 the offset (4, 0, 0) has squared distance 16 and
                    // is broken, while (3, 3, 0) has 18 and stays.
                    if (centerPos.distSqr(currentPos) <= radius * radius) {
                        BlockState blockState = world.getBlockState(currentPos);
                        // Skips air, blocks with negative destroy speed and blocks with destroy
                        // speed 50 or more; destroyBlock with true drops the block's items and
                        // names the player as the breaker.
                        if (!blockState.isAir() && blockState.getDestroySpeed(world, currentPos) >= 0 && blockState.getDestroySpeed(world, currentPos) < 50) {
                            world.destroyBlock(currentPos, true, player);
                        }
                    }
                }
            }
        }

        CompoundTag nbt = player.getPersistentData();
        // These five keys hold the slam's state; nothing in this method reads them back.
        nbt.putInt("flameSlamEffectTicks", 20);
        nbt.putFloat("flameSlamRadius", radius);
        nbt.putDouble("flameSlamX", pos.x);
        nbt.putDouble("flameSlamY", pos.y);
        nbt.putDouble("flameSlamZ", pos.z);

        // Aplica dano e efeitos nas entidades
        AABB area = new AABB(pos.subtract(radius, radius, radius), pos.add(radius, radius, radius));
        // Allies are excluded inside the query filter, so the loop needs no extra check.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> 
            e.isAlive() && !e.is(player) && !player.isAlliedTo(e)
        );

        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, finalDamage, "flame_bone_slam", null);
            target.igniteForSeconds(12);

            Vec3 knockbackDir = target.position().subtract(pos).normalize();
            // Pushes each target 1.2 outward horizontally and 0.5 up; a target exactly at the
            // centre has a zero direction and is only lifted.
            target.setDeltaMovement(knockbackDir.x * 1.2, 0.5, knockbackDir.z * 1.2);
            target.hurtMarked = true;
        }
    }
}
