package net.mcreator.kagurabachicraft.combat.clash;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.styles.runtime.StylePointRuntime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Consequences of a successful parry. Callers have already cancelled the incoming damage; this
 * stuns and pushes back the attacker and records the parry for the defender.
 */
public final class ExecuteParryProcedure {
	/**
	 * The attacker cannot parry, teleport-evade or act on parry-gated moves until this many ticks
	 * have passed.
	 */
	private static final long ATTACKER_STUN_TICKS = 20L;
	/**
	 * Parries within this many ticks of the previous one extend the chain; a later parry starts a
	 * new chain at 1.
	 */
	private static final long PARRY_CHAIN_WINDOW_TICKS = 60L;
	/**
	 * Horizontal speed of the push in blocks per tick, after normalizing the direction.
	 */
	private static final double KNOCKBACK_HORIZONTAL = 0.6D;
	private static final double KNOCKBACK_VERTICAL = 0.15D;
	/**
	 * A fixed 250 per parry; chain length does not change it.
	 */
	private static final double PARRY_STYLE_POINTS = 250.0D;

	private ExecuteParryProcedure() {
	}

	/**
	 * Server-side only. A null or non-living attacker (for example a projectile's missing owner)
	 * still counts as a parry for the defender, but nothing is stunned or pushed.
	 */
	public static void execute(LivingEntity defender, @Nullable Entity attacker) {
		if (defender == null || defender.level().isClientSide())
			return;
		// Game time is the clock for both the chain and the stun.
		long now = defender.level().getGameTime();
		CompoundTag nbt = defender.getPersistentData();
		// Absent keys read as 0, so a first parry always gets chain 1. Example: parries at ticks
		// 100 and 150 give chain 2; the next at 215 is 65 ticks later and resets to 1.
		int chain = now - nbt.getLong(SorceryNbtKeys.COMBAT_LAST_PARRY_TIME) <= PARRY_CHAIN_WINDOW_TICKS ? nbt.getInt(SorceryNbtKeys.COMBAT_PARRY_CHAIN_COUNT) + 1 : 1;
		nbt.putInt(SorceryNbtKeys.COMBAT_PARRY_CHAIN_COUNT, chain);
		nbt.putLong(SorceryNbtKeys.COMBAT_LAST_PARRY_TIME, now);

		// A defender that is its own attacker is never stunned or pushed by itself.
		if (attacker instanceof LivingEntity livingAttacker && livingAttacker != defender) {
			// The stun only ever extends, so a longer stun already running is kept.
			CompoundTag attackerNbt = livingAttacker.getPersistentData();
			// Example: a parry at tick 1000 stuns until 1020, unless the stored end is already
			// later.
			attackerNbt.putLong(SorceryNbtKeys.COMBAT_PARRY_STUNNED_UNTIL, Math.max(attackerNbt.getLong(SorceryNbtKeys.COMBAT_PARRY_STUNNED_UNTIL), now + ATTACKER_STUN_TICKS));
			Vec3 away = livingAttacker.position().subtract(defender.position());
			Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
			// Attacker and defender on the same spot: the push goes along the defender's facing.
			if (horizontal.lengthSqr() < 1.0E-6)
				horizontal = defender.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
			// A defender looking straight up or down has no horizontal facing, so in that case no
			// push is applied.
			if (horizontal.lengthSqr() > 1.0E-6) {
				// Example: the attacker due east gets (0.6, 0.15, 0) added.
				Vec3 push = horizontal.normalize().scale(KNOCKBACK_HORIZONTAL).add(0.0D, KNOCKBACK_VERTICAL, 0.0D);
				ActorMovementRuntime.addVelocity(livingAttacker, push);
				// Velocity set on the server reaches the client only when hurtMarked is set.
				livingAttacker.hurtMarked = true;
			}
		}

		// The guard sound plays on every parry, even with no living attacker.
		CombatSoundRouter.playGuardByStyle(defender, 1.0F, 1.3F);
		// Parry stats and style points are kept only for players.
		if (defender instanceof Player player) {
			CombatStatsTracker.incrementParryCount(player);
			StylePointRuntime.addStylePoints(player, PARRY_STYLE_POINTS);
		}
	}
}
