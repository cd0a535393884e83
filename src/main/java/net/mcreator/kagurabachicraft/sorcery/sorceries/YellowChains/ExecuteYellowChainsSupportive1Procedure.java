/*
 * Releases the one bound entity the caster is looking at. It finds the nearest living entity along
 * a 32-block line from the eyes, hands that entity's UUID to YellowChainsBindingManager, and
 * reports whether a binding was removed.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ExecuteYellowChainsSupportive1Procedure {
	
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) return;

		// Release animation
		PlayerAnimationUtils.playAnimation(player, "yellow_chains_release", true);
		
		if (!(player.level() instanceof ServerLevel level)) return;
		
		// Find the entity the player is looking at
		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double maxRange = 32.0;
		Vec3 endPos = startPos.add(lookVec.scale(maxRange));
		
		// The search box is the caster's box stretched 32 blocks along the look direction and
		// grown by 2, so the candidates cover the whole line.
		net.minecraft.world.phys.AABB searchBox = player.getBoundingBox()
			.expandTowards(lookVec.scale(maxRange))
			.inflate(2.0f);
		
		// Unlike the bind casts, this filter does not skip allies or non-attackable entities, so
		// any living entity can be picked.
		EntityHitResult entityHitResult = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(
			level,
			player,
			startPos,
			endPos,
			searchBox,
			entity -> entity != player && entity instanceof LivingEntity && entity.isAlive()
		);
		
		if (entityHitResult != null && entityHitResult.getEntity() instanceof LivingEntity target) {
			// A false result means the entity was not in this caster's bound list, and the message
			// then reports it as not bound.
			boolean released = YellowChainsBindingManager.releaseEntityByUUID(player, target.getUUID());
			
			if (released) {
				level.playSound(null, target.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.8F, 1.5F);
				player.sendSystemMessage(Component.literal("§eChain released from target."));
			} else {
				player.sendSystemMessage(Component.literal("§eTarget is not bound by chains."));
			}
		} else {
			player.sendSystemMessage(Component.literal("§eNo valid target found."));
		}
	}
}
