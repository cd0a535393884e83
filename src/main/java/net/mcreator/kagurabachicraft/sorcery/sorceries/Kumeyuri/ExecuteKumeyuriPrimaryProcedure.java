/*
 * On the server only, spawns a projection geisha just in front of the player and starts its timed
 * attack. It then plays the banquet animation with a short cancel request and a resonance sound.
 * Client-side calls return before anything happens.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import net.mcreator.kagurabachicraft.entity.sorcery.KumeyuriGeishaEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteKumeyuriPrimaryProcedure {
	private ExecuteKumeyuriPrimaryProcedure() {
	}

	public static void execute(Player player, KumeyuriSorcery sorcery) {
		// The pattern variable gives the server level that entity creation and sound playback
		// need.
		if (player.level().isClientSide() || !(player.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();

		spawnProjectionGeisha(serverLevel, player, eye, look);
		PlayerAnimationUtils.playAnimation(player, "kumeyuri_banquet", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);

		serverLevel.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
				0.45F, 1.35F);
	}

	private static void spawnProjectionGeisha(ServerLevel level, Player owner, Vec3 eye, Vec3 forward) {
		KumeyuriGeishaEntity projection = KagurabachiCraftModEntities.KUMEYURI_GEISHA.get().create(level);
		// When the entity type cannot create an instance, nothing spawns, but execute still plays
		// the animation and sound.
		if (projection == null) {
			return;
		}

		// The spawn point is 0.9 blocks along the look direction from the eyes, then lowered by
		// 0.55.
		Vec3 spawnPos = eye.add(forward.scale(0.9));
		projection.setPos(spawnPos.x, spawnPos.y - 0.55, spawnPos.z);
		projection.setYRot(owner.getYRot());
		long now = level.getGameTime();
		// The binding lasts until tick now+20, which is 8 ticks past the attack start of now+12
		// passed on the next line.
		projection.bindToOwner(owner, now + 12L + 8L);
		projection.startProjectionAttack(forward, 2.0D, now + 12L, 0.75F, 0.45F, 1.0F, 0.6F, 0.55D);
		level.addFreshEntity(projection);
	}
}
