package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Supportive 1, "Summon Kuro": creates one Kuro fish beside the caster. The fish cap is checked by
 * EntenSorcery before this runs; the fish count on the caster goes up here and down when a fish is
 * consumed or expires.
 */
public final class ExecuteEntenSupportiveSkill1Procedure {
	/**
	 * 2400 ticks, two minutes; KuroFishTickUpdateProcedure counts it down and removes the fish at
	 * zero.
	 */
	private static final int KURO_FISH_LIFETIME_TICKS = 2400;

	private ExecuteEntenSupportiveSkill1Procedure() {
	}

	/**
	 * Server only. The fish count rises only when a fish was actually spawned, so a failed spawn
	 * takes no slot under the cap.
	 */
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		if (summonKuroFish(player)) {
			CompoundTag nbt = player.getPersistentData();
			// A missing key reads as 0, so the first fish sets the count to 1.
			nbt.putInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT, nbt.getInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT) + 1);
		}
	}

	/**
	 * Spawns a Kuro fish owned by the given entity at a random point up to 1.5 blocks around it, at
	 * three quarters of its height. Returns false when nothing was spawned.
	 */
	public static boolean summonKuroFish(LivingEntity owner) {
		// On a client level nothing spawns and the call returns false.
		if (!(owner.level() instanceof ServerLevel level))
			return false;
		Entity fish = KagurabachiCraftModEntities.KURO_FISH.get().create(level);
		if (fish == null)
			return false;
		// A uniform angle and a radius between 0.75 and 1.5 blocks, so a fish never appears inside
		// the owner. For example, angle 0 with radius 1.0 puts it 1 block along +x.
		double angle = level.random.nextDouble() * Math.PI * 2.0;
		double radius = 0.75 + level.random.nextDouble() * 0.75;
		double x = owner.getX() + Math.cos(angle) * radius;
		// For a 1.8-block-tall player this is 1.35 blocks above the feet.
		double y = owner.getY() + owner.getBbHeight() * 0.75;
		double z = owner.getZ() + Math.sin(angle) * radius;
		fish.moveTo(x, y, z, owner.getYRot(), 0.0F);
		// Owner and lifetime are written before addFreshEntity, so the fish's first tick already
		// sees them.
		fish.getPersistentData().putUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID, owner.getUUID());
		fish.getPersistentData().putInt(SorceryNbtKeys.ENTEN_FISH_LIFETIME_TICKS, KURO_FISH_LIFETIME_TICKS);
		level.addFreshEntity(fish);

		level.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 16, 0.25, 0.25, 0.25, 0.05);
		level.playSound(null, owner.blockPosition(), SoundEvents.PLAYER_SPLASH, SoundSource.NEUTRAL, 0.6F, 1.4F);
		return true;
	}
}
