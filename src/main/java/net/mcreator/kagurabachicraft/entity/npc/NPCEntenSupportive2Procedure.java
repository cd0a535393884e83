package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.entity.fish.NishikiFishEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * NPC版 錦サポートスキル
 * - 10秒の回復 + 追加体力
 * - デコレーション魚の召喚
 */
public class NPCEntenSupportive2Procedure {

	/**
	 * 200 ticks, which is 10 seconds.
	 */
	private static final int BUFF_DURATION_TICKS = 200;

	public static void execute(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide())
			return;

		CompoundTag nbt = entity.getPersistentData();
		// The value is an absolute end tick, game time plus 200, and it overwrites any earlier
		// one.
		nbt.putLong(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_END_TICK, entity.level().getGameTime() + BUFF_DURATION_TICKS);

		// 回復エフェクト
		entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BUFF_DURATION_TICKS, 0, false, true, true));
		// Amplifier 1 is Absorption II; the Regeneration above uses amplifier 0, which is level I.
		// Both last the same 200 ticks as the recorded end tick.
		entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, BUFF_DURATION_TICKS, 1, false, true, true));

		// サウンドとパーティクル
		entity.level().playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 0.8F, 1.5F);

		if (entity.level() instanceof ServerLevel serverLevel) {
			// 古いデコレーション魚を消す
			if (nbt.hasUUID(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID)) {
				// Gives null when the old fish is not loaded; the key is removed anyway, so an
				// unreachable fish is forgotten.
				Entity oldFish = serverLevel.getEntity(nbt.getUUID(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID));
				if (oldFish != null)
					oldFish.discard();
				nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID);
			}

			// デコレーション魚を召喚
			NishikiFishEntity nishiki = KagurabachiCraftModEntities.NISHIKI_FISH.get().create(serverLevel);
			if (nishiki != null) {
				// Uses the same spot as the buff fish, +1 x, half height and +0.5 z, so when both
				// exist they overlap.
				nishiki.moveTo(entity.getX() + 1.0, entity.getY() + entity.getBbHeight() * 0.5, entity.getZ() + 0.5, 0.0F, 0.0F);
				nishiki.setNoAi(true);
				nishiki.setSilent(true);
				nishiki.setInvulnerable(true);
				nishiki.setNoGravity(true);
				nishiki.getPersistentData().putBoolean(SorceryNbtKeys.ENTEN_IS_NISHIKI_DECORATION_FISH, true);
				nishiki.getPersistentData().putUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID, entity.getUUID());
				serverLevel.addFreshEntity(nishiki);
				// The UUID is recorded only when the fish was created and added.
				nbt.putUUID(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID, nishiki.getUUID());
			}

			// パーティクル
			for (int i = 0; i < 30; ++i) {
				// Places 30 sparks at random points within a 2-block disc around the feet, up to 1
				// block high.
				double angle = serverLevel.random.nextDouble() * Math.PI * 2;
				double radius = serverLevel.random.nextDouble() * 2.0;
				double px = entity.getX() + Math.cos(angle) * radius;
				double py = entity.getY() + serverLevel.random.nextDouble();
				double pz = entity.getZ() + Math.sin(angle) * radius;
				serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, px, py, pz, 1, 0.0, 0.0, 0.0, 0.1);
			}
		}
	}
}
