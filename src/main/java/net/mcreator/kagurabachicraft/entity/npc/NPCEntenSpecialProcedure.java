/*
 * Grants the entity a timed Nishiki buff on the server. It records the end tick in persistent
 * data, swaps in fresh speed, damage and armor modifiers, adds Strength, then replaces its
 * decoration fish and sends particles. Modifiers are removed by id before being added, so
 * repeating the cast refreshes the buff instead of stacking it. The fish's UUID is kept in the
 * entity's persistent data so the next cast can discard the previous fish. The fish in turn
 * carries its owner's UUID and a decoration flag.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.Optional;

import net.mcreator.kagurabachicraft.entity.fish.NishikiFishEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * NPC版 錦スキル
 * - 25秒のバフ（スピード/攻撃力/防御力 + 攻撃力バフ）
 * - 魚本体のデコレーション召喚
 */
public class NPCEntenSpecialProcedure {

	/**
	 * Fixed ids let this class find and remove its own modifiers without touching other modifiers
	 * on the same attributes.
	 */
	private static final ResourceLocation NISHIKI_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "npc_nishiki_speed");
	private static final ResourceLocation NISHIKI_DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "npc_nishiki_damage");
	private static final ResourceLocation NISHIKI_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "npc_nishiki_armor");
	/**
	 * 500 ticks.
	 */
	private static final int BUFF_DURATION_TICKS = 400 * 5 / 4; // 25秒

	public static void execute(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide())
			return;

		CompoundTag nbt = entity.getPersistentData();
		// The stored value is an absolute game tick, gameTime plus 500, and it overwrites any end
		// tick left by an earlier cast.
		long gameTime = entity.level().getGameTime();

		// バフ終了時刻をNBTに記録
		nbt.putLong(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK, gameTime + BUFF_DURATION_TICKS);

		// 既存のモディファイアを除去
		Optional.ofNullable(entity.getAttribute(Attributes.MOVEMENT_SPEED)).ifPresent(attr -> attr.removeModifier(NISHIKI_SPEED_MODIFIER_ID));
		// The Optional wrappers skip attributes the entity lacks instead of failing on them.
		Optional.ofNullable(entity.getAttribute(Attributes.ATTACK_DAMAGE)).ifPresent(attr -> attr.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID));
		Optional.ofNullable(entity.getAttribute(Attributes.ARMOR)).ifPresent(attr -> attr.removeModifier(NISHIKI_ARMOR_MODIFIER_ID));

		// 新しいモディファイアを作成
		AttributeModifier speedMod = new AttributeModifier(NISHIKI_SPEED_MODIFIER_ID, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		// ADD_MULTIPLIED_TOTAL with 0.5 multiplies the final value by 1.5, so a speed of 0.3
		// becomes 0.45. Armor instead gains a flat 5.
		AttributeModifier damageMod = new AttributeModifier(NISHIKI_DAMAGE_MODIFIER_ID, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		AttributeModifier armorMod = new AttributeModifier(NISHIKI_ARMOR_MODIFIER_ID, 5.0, AttributeModifier.Operation.ADD_VALUE);

		// モディファイアを適用
		Optional.ofNullable(entity.getAttribute(Attributes.MOVEMENT_SPEED)).ifPresent(attr -> attr.addTransientModifier(speedMod));
		// These modifiers are transient, so they are not written with the entity's saved
		// attributes.
		Optional.ofNullable(entity.getAttribute(Attributes.ATTACK_DAMAGE)).ifPresent(attr -> attr.addTransientModifier(damageMod));
		Optional.ofNullable(entity.getAttribute(Attributes.ARMOR)).ifPresent(attr -> attr.addTransientModifier(armorMod));

		// 攻撃力バフ (Strength Ⅱ相当: amplifier=1)
		entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BUFF_DURATION_TICKS, 1, false, true, true));

		// サウンドとパーティクル
		entity.level().playSound(null, entity.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.NEUTRAL, 1.0F, 0.7F);

		if (entity.level() instanceof ServerLevel serverLevel) {
			// 古いデコレーション魚を消す
			if (nbt.hasUUID(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID)) {
				// getEntity gives null when the old fish is unloaded or gone. The UUID is dropped
				// in either case, so no stale id outlives this cast.
				Entity oldFish = serverLevel.getEntity(nbt.getUUID(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID));
				if (oldFish != null)
					oldFish.discard();
				nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID);
			}

			// デコレーション魚を召喚
			NishikiFishEntity nishiki = KagurabachiCraftModEntities.NISHIKI_FISH.get().create(serverLevel);
			if (nishiki != null) {
				// Places the fish at +1 x and +0.5 z from the caster, at half its height. With no
				// AI and no gravity, it stays there.
				nishiki.moveTo(entity.getX() + 1.0, entity.getY() + entity.getBbHeight() * 0.5, entity.getZ() + 0.5, 0.0F, 0.0F);
				nishiki.setNoAi(true);
				nishiki.setSilent(true);
				nishiki.setInvulnerable(true);
				nishiki.setNoGravity(true);
				nishiki.getPersistentData().putBoolean(SorceryNbtKeys.ENTEN_IS_NISHIKI_DECORATION_FISH, true);
				nishiki.getPersistentData().putUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID, entity.getUUID());
				// The UUID is stored only after the fish is added. If create returns null, nothing
				// spawns and no UUID is kept.
				serverLevel.addFreshEntity(nishiki);
				nbt.putUUID(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID, nishiki.getUUID());
			}

			// パーティクル
			for (int i = 0; i < 50; ++i) {
				// Each of the 50 particles sits at a random angle and a radius of up to 2 around
				// the feet, 0 to 1 block up. Because the radius is picked uniformly, points
				// cluster more densely near the centre.
				double angle = serverLevel.random.nextDouble() * Math.PI * 2;
				double radius = serverLevel.random.nextDouble() * 2.0;
				double px = entity.getX() + Math.cos(angle) * radius;
				double py = entity.getY() + serverLevel.random.nextDouble();
				double pz = entity.getZ() + Math.sin(angle) * radius;
				serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.GLOW, px, py, pz, 1, 0.0, 0.0, 0.0, 0.1);
			}
		}
	}
}
