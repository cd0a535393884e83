/*
 * Server-side damage, explosion and block-break hooks for sorceries, called from
 * SorceryEventRouter. The pre-damage hook applies gold statue immunity and auto rescue, then hands
 * the hit player's active sorcery the event, stopping whenever damage reaches zero. The
 * post-damage hook feeds the heat, banquet and adaptation trackers and then lets the attacker's
 * sorcery react. The explosion and block-break hooks keep protected gold blocks from being
 * destroyed.
 */
package net.mcreator.kagurabachicraft.sorcery;

import net.mcreator.kagurabachicraft.sorcery.handlers.SorceryChargeInterruptionHandler;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.JobakuPegDamageHandler;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriBanquetHelper;
import net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave.StoredHeatManagementProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath.WarriorsPathSorcery;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class SorceryDamageHooks {
	private SorceryDamageHooks() {
	}

	public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
		if (event.getEntity() == null || event.getEntity().level().isClientSide())
			return;
		// An active gold statue cancels all damage and returns before any other hook sees the
		// event.
		if (event.getEntity() instanceof LivingEntity living && DiAlgodzeRuntime.isGoldStatueActive(living)) {
			event.setNewDamage(0.0F);
			return;
		}
		WarriorsPathSorcery.tryHandleAutoRescue(event);
		// Auto rescue may zero the damage, in which case nothing further runs.
		if (event.getNewDamage() <= 0.0F)
			return;

		if (event.getEntity() instanceof Player player) {
			// Migration runs before the sorcery lookup so it reads current data.
			SorceryNbtMigration.migrateIfNeeded(player);
			SorceryChargeInterruptionHandler.onPlayerDamaged(event);
			SorceryDispatcher.getActiveSorcery(player).ifPresent(sorcery -> {
				String attackId = AttackData.getAttackId(event.getSource());
				if (attackId != null && !attackId.isBlank()) {
					sorcery.onIncomingSorceryDamagePre(player, event, attackId);
				}
				// Rechecked because the incoming sorcery hook may have reduced the damage to zero.
				if (event.getNewDamage() > 0.0F) {
					sorcery.onLivingDamagePre(player, event);
				}
			});
		}
	}

	public static void onLivingDamagePost(LivingDamageEvent.Post event) {
		if (event.getEntity() == null || event.getEntity().level().isClientSide())
			return;
		// Heat management runs before the zero-damage check, so it also sees hits that dealt
		// nothing.
		StoredHeatManagementProcedure.onLivingDamage(event);
		if (event.getNewDamage() <= 0.0F)
			return;

		KumeyuriBanquetHelper.onTargetDamaged(event.getEntity(), event.getNewDamage(), event.getEntity().level().getGameTime());

		Entity sourceEntity = event.getSource().getEntity();
		// Adaptation only records hits on a player from a living attacker.
		if (event.getEntity() instanceof Player targetPlayer && sourceEntity instanceof LivingEntity attackerEntity) {
			AdaptationPhenomenonTracker.recordDamageContact(targetPlayer, attackerEntity, AttackData.getAttackId(event.getSource()));
		}

		// This dispatch goes to the attacker's sorcery, not the target's.
		if (sourceEntity instanceof Player attacker) {
			SorceryNbtMigration.migrateIfNeeded(attacker);
			SorceryDispatcher.getActiveSorcery(attacker).ifPresent(sorcery -> sorcery.onLivingDamagePost(attacker, event));
		}
	}

	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		if (event.getLevel().isClientSide())
			return;
		if (event.getLevel() instanceof ServerLevel level) {
			// Removing positions from the affected list lets the explosion go ahead while sparing
			// protected gold blocks.
			event.getAffectedBlocks().removeIf(pos -> DiAlgodzeRuntime.isProtectedGoldBlock(level, pos));
		}
		JobakuPegDamageHandler.onExplosion(event);
	}

	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		// Only breaks in a server level are checked.
		if (!(event.getPlayer().level() instanceof ServerLevel level))
			return;
		if (DiAlgodzeRuntime.isProtectedGoldBlock(level, event.getPos())) {
			event.setCanceled(true);
		}
	}
}
