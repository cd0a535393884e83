/*
 * Grants a living entity a timed combat buff on the server. It records an absolute end tick in the
 * entity's persistent data, replaces any earlier speed, attack damage and armor modifiers with
 * fresh ones, and adds a Strength effect. It then plays a cast sound and scatters glow particles
 * around the entity. Calling it again while the buff is active moves the end tick forward and
 * swaps the modifiers instead of stacking them. The modifiers carry no expiry of their own; only
 * the stored end tick and the Strength effect track the 500-tick length.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * NPC Kagura/Cilian ULTIMATE: "Ninja Raccoon Speed Boost"
 * This effect replicates the "Apply the Raccoon's Speed" skill for an NPC.
 * It stores the buff end time in PersistentData.
 */
public class NPCEntenSpecialProcedure {
	/**
	 * Fixed ids let each call find and remove the modifiers that an earlier call added, because
	 * attribute modifiers are keyed by id.
	 */
	private static final ResourceLocation NISHIKI_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "npc_nishiki_speed");
	private static final ResourceLocation NISHIKI_DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "npc_nishiki_damage");
	private static final ResourceLocation NISHIKI_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "npc_nishiki_armor");
	/**
	 * 500 ticks is 25 seconds at the standard 20 ticks per second, and the same value sets both
	 * the stored end tick and the Strength duration.
	 */
	private static final int BUFF_DURATION_TICKS = 500;

	public static void execute(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide())
			return;

		// --- 1. Set or Refresh the Timer in Persistent Data ---
		CompoundTag nbt = entity.getPersistentData();
		// The end time is stored as an absolute game tick rather than a countdown, so a call at
		// game time 12000 writes 12500.
		long gameTime = entity.level().getGameTime();
		nbt.putLong("nishikiBuffEndTime", gameTime + BUFF_DURATION_TICKS);

		// --- 2. Clean up old modifiers before applying new ones ---
		Optional.ofNullable(entity.getAttribute(Attributes.MOVEMENT_SPEED)).ifPresent(attr -> attr.removeModifier(NISHIKI_SPEED_MODIFIER_ID));
		// Removal must come before the add below, because adding a modifier whose id is already
		// present on an attribute throws. getAttribute gives null when the entity lacks that
		// attribute, and the Optional then skips it.
		Optional.ofNullable(entity.getAttribute(Attributes.ATTACK_DAMAGE)).ifPresent(attr -> attr.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID));
		Optional.ofNullable(entity.getAttribute(Attributes.ARMOR)).ifPresent(attr -> attr.removeModifier(NISHIKI_ARMOR_MODIFIER_ID));

		// --- 3. Apply Attribute Modifiers ---
		AttributeModifier speedModifier = new AttributeModifier(NISHIKI_SPEED_MODIFIER_ID, 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL); // +50% Movement Speed
		// ADD_MULTIPLIED_TOTAL scales the final value by 1 + 0.5 after additive modifiers, so a
		// damage of 4 becomes 6.
		AttributeModifier damageModifier = new AttributeModifier(NISHIKI_DAMAGE_MODIFIER_ID, 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL); // +50% Damage
		AttributeModifier armorModifier = new AttributeModifier(NISHIKI_ARMOR_MODIFIER_ID, 5.0, AttributeModifier.Operation.ADD_VALUE); // +5 Armor

		// Transient modifiers are not saved with the entity, so after a reload only the NBT end
		// tick and the effect remain.
		Optional.ofNullable(entity.getAttribute(Attributes.MOVEMENT_SPEED)).ifPresent(attr -> attr.addTransientModifier(speedModifier));
		Optional.ofNullable(entity.getAttribute(Attributes.ATTACK_DAMAGE)).ifPresent(attr -> attr.addTransientModifier(damageModifier));
		Optional.ofNullable(entity.getAttribute(Attributes.ARMOR)).ifPresent(attr -> attr.addTransientModifier(armorModifier));

		// --- 4. Apply Potion Effects and Effects ---
		entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BUFF_DURATION_TICKS, 1, false, true, true));

		entity.level().playSound(null, entity.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.NEUTRAL, 1.0F, 0.7F);

		// Random angle and radius pick a point on a disc up to 2 blocks across from the feet, up
		// to 1 block high. Because the radius is uniform, points cluster toward the centre. A
		// speed of 0.1 lets each particle drift.
		if (entity.level() instanceof ServerLevel serverLevel) {
			for (int i = 0; i < 50; i++) {
				double angle = serverLevel.random.nextDouble() * Math.PI * 2;
				double radius = serverLevel.random.nextDouble() * 2.0;
				double x = entity.getX() + Math.cos(angle) * radius;
				double y = entity.getY() + serverLevel.random.nextDouble();
				double z = entity.getZ() + Math.sin(angle) * radius;
				serverLevel.sendParticles(ParticleTypes.GLOW, x, y, z, 1, 0.0, 0.0, 0.0, 0.1);
			}
		}
	}
}
