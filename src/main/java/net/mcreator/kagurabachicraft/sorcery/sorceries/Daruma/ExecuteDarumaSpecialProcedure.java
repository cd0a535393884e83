/*
 * Server-side detonation of all of the player's Darumas, guarded the same way as the single-target
 * version. It shows a large red dust burst around the player's upper body and plays a loud
 * primed-TNT sound, then passes the player to DarumaExplosionHandler.explodeAllDarumas.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import java.util.List;

import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ExecuteDarumaSpecialProcedure {
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) {
			return;
		}
		List<DarumaEntity> darumas = DarumaSorcery.getPlayerDarumas(player);
		// Passes with no Darumas when the copied-ability flag is set, so explodeAllDarumas still
		// runs.
		if (darumas.isEmpty() && !player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			player.sendSystemMessage(Component.literal("No Darumas to explode!").withStyle(ChatFormatting.RED));
			return;
		}
		if (player.level() instanceof ServerLevel serverLevel) {
			Vec3 playerPos = player.position();
			// 30 particles, spread about one block on each axis, centred 1.5 blocks above the
			// player's feet.
			serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 2.0f), playerPos.x, playerPos.y + 1.5, playerPos.z, 30, 1.0, 1.0, 1.0, 0.1);
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 2.0F, 0.8F);
		DarumaExplosionHandler.explodeAllDarumas(player);
	}
}
