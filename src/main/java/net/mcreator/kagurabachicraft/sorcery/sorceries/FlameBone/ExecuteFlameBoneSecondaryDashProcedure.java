/*
 * A flame dash whose state lives in the player's persistent NBT. execute launches the player and
 * writes a dashing flag, a timer, a radius and a damage value. onPlayerTick calls tick on the
 * server each tick; tick trails particles, advances the timer and ends the dash on a wall hit, on
 * touching a living entity, or on timeout. endDash clears the flag and timer before playing
 * explosion effects and damaging, burning and knocking back non-allied entities within the stored
 * radius.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ExecuteFlameBoneSecondaryDashProcedure {
	/**
	 * The timer is incremented before this check, so a dash with no collision ends on its 21st
	 * tick, when the timer reaches 21.
	 */
	private static final int MAX_DASH_DURATION = 20;

	public static void onPlayerTick(PlayerTickEvent.Post event) {
	    Player player = event.getEntity();
	    if (player != null && !player.level().isClientSide()) {
	        tick(player);
	    }
	}

	/**
	 * Horizontal velocity is the look vector times 3.0 and vertical is fixed at 0.10, so pitch
	 * reduces horizontal speed. Looking 60 degrees up or down gives 1.5.
	 */
	public static void execute(Player player) {
		if (player == null)
			return;
		PlayerAnimationUtils.playAnimation(player, "flame_bone_dash", true);
		double speed = 3.0; 
		float explosionRadius = 5.0f;
		float damage = 8.0f;
		Vec3 lookVec = player.getLookAngle();
		ActorMovementRuntime.setVelocity(player, lookVec.x * speed, 0.10D, lookVec.z * speed);
		player.fallDistance = 0;
		player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.5f, 1.0f);
		// 将状态存储在玩家的NBT中
		CompoundTag nbt = player.getPersistentData();
		// Radius and damage are stored so endDash reads the values set here. Resetting the timer
		// to 0 restarts the countdown if the dash is triggered again mid-flight.
		nbt.putBoolean(FlameBoneSorcery.FLAME_DASHING_KEY, true);
		nbt.putInt(FlameBoneSorcery.FLAME_DASH_TIMER_KEY, 0);
		nbt.putFloat(FlameBoneSorcery.FLAME_DASH_RADIUS_KEY, explosionRadius);
		nbt.putFloat(FlameBoneSorcery.FLAME_DASH_DAMAGE_KEY, damage);
	}

	// 辅助方法，由onPlayerTick直接调用
	public static void tick(Player player) {
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.getBoolean(FlameBoneSorcery.FLAME_DASHING_KEY)) {
			return;
		}

		// 粒子轨迹效果
		if (player.level() instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), 
					player.getX(), player.getY() + 1.0, player.getZ(), 
					2, 0.3, 0.5, 0.3, 0.05);
		}

		// 检查碰撞或持续时间
		AABB collisionBox = player.getBoundingBox().inflate(0.5);
		// getEntities already excludes the player. Any living entity touched, allied or not,
		// counts as a collision and ends the dash.
		List<Entity> collidingEntities = player.level().getEntities(player, collisionBox, e -> e instanceof LivingEntity && !e.is(player));
		
		int timer = nbt.getInt(FlameBoneSorcery.FLAME_DASH_TIMER_KEY) + 1;
		nbt.putInt(FlameBoneSorcery.FLAME_DASH_TIMER_KEY, timer);

		if (player.horizontalCollision || !collidingEntities.isEmpty() || timer > MAX_DASH_DURATION) {
			endDash(player);
		}
	}

	private static void endDash(Player player) {
		CompoundTag nbt = player.getPersistentData();
		// Because the flag is checked and then removed before any effect, a repeated call does
		// nothing. The radius and damage keys stay in NBT, so reading them after the removal still
		// works.
		if (!nbt.contains(FlameBoneSorcery.FLAME_DASHING_KEY)) {
			return;
		}
		// 先清理标签，防止重复触发
		nbt.remove(FlameBoneSorcery.FLAME_DASHING_KEY);
		nbt.remove(FlameBoneSorcery.FLAME_DASH_TIMER_KEY);

		float radius = nbt.getFloat(FlameBoneSorcery.FLAME_DASH_RADIUS_KEY);
		// The stored base damage is scaled through DamageHelper as SORCERY damage.
		float damage = DamageHelper.calculate(player, nbt.getFloat(FlameBoneSorcery.FLAME_DASH_DAMAGE_KEY), DamageHelper.DamageType.SORCERY);

		LevelAccessor world = player.level();
		Vec3 endPos = player.position();

		// 1. 爆炸
		world.playSound(null, BlockPos.containing(endPos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.0f);
		if(world instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, endPos.x, endPos.y + 1, endPos.z, 1, 0, 0, 0, 0);
			// Particle counts scale with the radius: radius 5 gives 5 lava and 15 flame particles.
			serverLevel.sendParticles(ParticleTypes.LAVA, endPos.x, endPos.y + 1, endPos.z, (int)(radius * 1.0f), radius * 0.5, 0.5, radius * 0.5, 0.5);
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), endPos.x, endPos.y + 1, endPos.z, (int)(radius * 3.0f), radius * 0.7, 0.7, radius * 0.7, 0.1);
		}
		EffectUtils.createDirectedFallingBlockEffect(world, endPos, Vec3.ZERO, radius, 1.2, 2.0, 0.6, 1.0f, 40, player);

		// 2. 伤害爆炸范围内的敌人
		AABB area = new AABB(endPos, endPos).inflate(radius);
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !e.is(player) && !player.isAlliedTo(e));
		for (LivingEntity target : targets) {
			AttackData.dealDamage(player, target, damage, "flame_bone_dash", null);
			CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.FLAME_BONE, 145, "flame_bone_dash");
			Vec3 knockbackDir = target.position().subtract(endPos).normalize();
			SorceryEffects.applyKnockback(target, knockbackDir, 1.4, 0.6, null, 0);
		}
	}
}
