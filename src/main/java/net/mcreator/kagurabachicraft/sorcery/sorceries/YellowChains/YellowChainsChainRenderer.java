package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server side: draws a yellow dust chain from the player to every entity in the player's bound
 * list, in the yellow of the other Yellow Chains effects. Called each server tick while the list
 * is not empty.
 */
public final class YellowChainsChainRenderer {
	private static final DustParticleOptions CHAIN_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.0F), 1.0F);
	/** Distance between two links, in blocks. */
	private static final double LINK_SPACING = 0.5D;

	private YellowChainsChainRenderer() {
	}

	public static void tick(Player player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		// Type 10 reads the list as compounds, as YellowChainsBindingManager stores it.
		ListTag boundList = player.getPersistentData().getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
		// A missing key gives an empty list, so nothing is drawn. The chain starts at 60% of the
		// player's height.
		Vec3 from = player.position().add(0.0D, player.getBbHeight() * 0.6D, 0.0D);
		for (int i = 0; i < boundList.size(); i++) {
			CompoundTag entry = boundList.getCompound(i);
			UUID uuid = entry.getUUID(YellowChainsNbtKeys.TAG_UUID);
			// Only finds entities in this level.
			Entity target = level.getEntity(uuid);
			// Bound entities that are gone or in another level get no chain; the binding manager
			// drops them from the list on its own tick.
			if (target == null || !target.isAlive()) {
				continue;
			}
			Vec3 to = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
			Vec3 delta = to.subtract(from);
			// Truncated, with at least one link. For example, 3.2 blocks gives 6 links at 1/6 to
			// 6/6. Starting at link 1 leaves no particle on the player, and the last one sits
			// exactly on the target.
			int links = Math.max(1, (int) (delta.length() / LINK_SPACING));
			for (int link = 1; link <= links; link++) {
				Vec3 p = from.add(delta.scale((double) link / links));
				level.sendParticles(CHAIN_DUST, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
	}
}
