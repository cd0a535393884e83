/*
 * Server-side detonation of a single Daruma at the point the player is aiming at. The player must
 * own at least one Daruma, or have the ENTEN_USING_COPIED_ABILITY flag set; otherwise a red chat
 * message is sent and nothing else happens. The code casts a ray from the eyes up to 64 blocks
 * along the look direction and marks the aim point with orange dust. It then plays a click sound
 * and hands the player and aim point to DarumaExplosionHandler.explodeNearestDaruma.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ExecuteDarumaSecondaryProcedure {
	public static void execute(Player player) {
		// Returning on the client means the effects and the explosion call run once, on the
		// server.
		if (player == null || player.level().isClientSide()) {
			return;
		}
		List<DarumaEntity> darumas = DarumaSorcery.getPlayerDarumas(player);
		// With the copied-ability flag set, an empty Daruma list does not stop execution, so the
		// handler is still called.
		if (darumas.isEmpty() && !player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			player.sendSystemMessage(Component.literal("No Darumas to explode!").withStyle(ChatFormatting.RED));
			return;
		}
		Level level = player.level();
		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double maxRange = 64.0D;
		// The ray stops only at block collision shapes and passes through fluids; level.clip does
		// not test entities.
		net.minecraft.world.phys.HitResult hitResult = level.clip(new net.minecraft.world.level.ClipContext(
				startPos, startPos.add(lookVec.scale(maxRange)),
				net.minecraft.world.level.ClipContext.Block.COLLIDER,
				net.minecraft.world.level.ClipContext.Fluid.NONE, player));
		// On a miss the target is the ray's far end; for example, eyes at (0,65,0) looking along
		// +X give (64,65,0).
		Vec3 targetPos = hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK ? hitResult.getLocation() : startPos.add(lookVec.scale(maxRange));
		if (level instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.5f, 0.0f), 1.5f), targetPos.x, targetPos.y, targetPos.z, 10, 0.2, 0.2, 0.2, 0.05);
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.8F, 1.5F);
		DarumaExplosionHandler.explodeNearestDaruma(player, targetPos);
	}
}
