/*
 * Runs a charged dash ability on the server. While the slot is held, the player is pinned in place
 * and a red ring grows with the charge. On release after at least 5 ticks, the player is launched
 * toward the nearest living entity in a view cone, or straight ahead. Tagged blocks along the way
 * break, and three persistent-data keys arm a follow-up. onPlayerTick reads those keys every
 * player tick and hands off to handleDashSlashes, which fires random slashes around the player
 * until the count runs out and then removes all three keys.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

public class ExecuteMurasamaSecondaryProcedure {

	// === CONFIGURAZIONE DASH ===
	private static final String DASH_ACTIVE_KEY = SorceryNbtKeys.state("Murasama", "dash_active");
	/**
	 * Rounds still to fire. Each round calls performSlash twice, so a count of 10 yields 20
	 * slashes.
	 */
	private static final String DASH_SLASHES_LEFT_KEY = SorceryNbtKeys.state("Murasama", "dash_slashes_left");
	/**
	 * Ticks to skip before the next round. It is reset to 1 after every round, so rounds land on
	 * every second tick.
	 */
	private static final String DASH_SLASH_TIMER_KEY = SorceryNbtKeys.state("Murasama", "dash_slash_timer");

	/**
	 * Traced from release: rounds fire on player ticks 1, 3, ..., 19. Tick 20 drains the timer,
	 * and tick 21 sees zero rounds left and clears the state.
	 */
	private static final int TOTAL_SLASHES = 10;
	/**
	 * Base value for each slash; DamageHelper.calculate scales it per slash with the sorcery
	 * damage type.
	 */
	private static final float SLASH_DAMAGE = 4.0f;

	public static void execute(Player player, Ability.ActivationPhase phase, MurasamaSorcery sorcery) {
		if (!(player.level() instanceof ServerLevel level))
			return;

		// The start tick is stored under the slot's charge key, so the held duration is current
		// game time minus that value.
		long chargeStartTick = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
		long chargeDuration = player.level().getGameTime() - chargeStartTick;

		if (phase == Ability.ActivationPhase.TICK) {
			// === FASE DI CARICA ===
			float chargeProgress = (float) chargeDuration / MurasamaConfig.SECONDARY_MAX_CHARGE_TICKS;
			// Progress is the held ticks divided by the 40-tick maximum, so 20 ticks gives 0.5.
			// The value is not clamped here.
			handleChargingEffects(player, chargeProgress);

			// Runs every charge tick: velocity is zeroed so the player hangs in place, and fall
			// distance is reset so hovering builds no fall damage. hurtMarked flags the new
			// velocity to be sent to the client.
			ActorMovementRuntime.zeroVelocity(player);
			player.fallDistance = 0.0F;
			player.hurtMarked = true;
			// The 30 SE per tick is the slot's registered cost, which the framework drains (and
			// forces a release on when it cannot be paid) before this, up to the max charge.
		} else if (phase == Ability.ActivationPhase.RELEASE) {
			// === SCATTO DASH (CON MIRA) ===
			if (chargeDuration < 5)
				return;

			// Reached only after 5 or more charge ticks. Shorter releases return above with no
			// cooldown and no dash.
			sorcery.setCooldown(player, sorcery.getAbility(AbilitySlot.SECONDARY).get());

			Vec3 eyePos = player.getEyePosition();
			Vec3 lookVec = player.getLookAngle();

			// --- RICERCA BERSAGLIO ---
			double dashDistance = 15.0D; // Max range base
			// The search starts at the eyes and uses the look vector. A null result means no
			// entity qualified.
			LivingEntity target = findTargetInDirection(level, player, lookVec, dashDistance);

			Vec3 startPos = player.position(); // Piede

			Vec3 dashTarget;
			// With a target, the aim point is the middle of its body height. Otherwise it is 15
			// blocks along the look vector from the eyes.
			if (target != null) {
				// Se c'è un bersaglio, ci dirigiamo verso di lui
				dashTarget = target.position().add(0, target.getBbHeight() / 2, 0); // Al centro del corpo
				dashDistance = Math.min(dashDistance, startPos.distanceTo(dashTarget));
			} else {
				// Altrimenti andiamo dritti
				dashTarget = eyePos.add(lookVec.scale(dashDistance));
			}

			// Direction runs from the feet to the aim point and is always scaled to 2.5 blocks per
			// tick, whatever the distance.
			Vec3 dashVector = dashTarget.subtract(startPos).normalize().scale(2.5D);

			ActorMovementRuntime.setVelocity(player, dashVector.x, dashVector.y, dashVector.z);

			// 1. FUSIONE VISIVA E FISICA (SOLO SUI BLOCCHI TAGGATI)
			ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
			// Every block position in the box spanning feet to aim point, grown by 1.5 on each
			// side, is checked against the breakable tag.
			AABB dashPathBox = new AABB(startPos, dashTarget).inflate(1.5D);
			DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);

			BlockPos.betweenClosedStream(dashPathBox).forEach(pos -> {
				if (level.getBlockState(pos).is(BlockTags.create(breakableTag))) {
					// Blocks protected under the owner are skipped, and they also get no
					// particles.
					if (FloorProtectionRules.shouldSkipBreakUnderOwner(player, pos, 2, 2)) {
						return;
					}
					BlockBreaker.tryBreakGameplayBlock(level, pos, player, false, DestructionProfile.DASH_PATH);
					level.sendParticles(redDust, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5, 0.2, 0.2, 0.2, 0.0);
				}
			});

			// 2. ESTETICA ROSSA
			AfterImageConfig redConfig = new AfterImageConfig(15, 2, new Vec3(1.0, 0.1, 0.1), 0.3f, 1);
			AfterImageEffects.createDash(player, redConfig, 15);

			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.5f);

			// 3. AVVIO SICA
			player.getPersistentData().putBoolean(DASH_ACTIVE_KEY, true);
			// Arms the tick handler. A timer of 0 lets the first round fire on the very next
			// player tick.
			player.getPersistentData().putInt(DASH_SLASHES_LEFT_KEY, TOTAL_SLASHES);
			player.getPersistentData().putInt(DASH_SLASH_TIMER_KEY, 0);

			// 4. SGUAINA
			ItemStack mainHand = player.getMainHandItem();
			// Only a held Murasama item has its sheathed component set to 0; any other main-hand
			// item is left alone.
			if (mainHand.is(KagurabachiCraftModItems.MURASAMA.get())) {
				mainHand.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
			}
		}
	}

	/**
	 * Cerca un entità nel "cono visivo" del player entro una certa distanza
	 */
	private static LivingEntity findTargetInDirection(ServerLevel level, Player player, Vec3 lookDirection, double maxRange) {
		Vec3 startPos = player.getEyePosition();
		// Only entities inside this box count, even if they sit within the cone: a box from the
		// eyes to maxRange ahead, widened by 3 on every side.
		AABB searchArea = new AABB(startPos, startPos.add(lookDirection.scale(maxRange))).inflate(3.0D); // Inflate per larghezza

		LivingEntity nearestTarget = null;
		double nearestDistance = Double.MAX_VALUE;

		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, searchArea, e -> e != player && e.isAlive())) {
			// Ottieni il vettore dal giocatore all'entità
			Vec3 toEntity = entity.position().subtract(startPos);
			// Distance is measured from the eyes to the entity's feet, not to its body centre.
			double distance = toEntity.length();

			// Controlla se l'entità è abbastanza vicina
			if (distance <= maxRange) {
				// Calcola il prodotto scalare tra il vettore del giocatore e il vettore verso l'entità
				double dotProduct = lookDirection.dot(toEntity.normalize());

				// Se il prodotto scalare è positivo (l'entità è nella direzione in cui guarda),
				// e la distanza è minore della distanza trovata precedentemente
				if (dotProduct > 0.7 && distance < nearestDistance) { // 0.7 è circa 45° di apertura
					// A strictly smaller distance is required, so on a tie the entity listed first
					// stays chosen. A dot product above 0.7 means within about 45.6 degrees of the
					// look direction.
					nearestDistance = distance;
					nearestTarget = entity;
				}
			}
		}

		return nearestTarget;
	}

	/**
	 * Does nothing on the client or while the dash flag is unset, so it is cheap for players not
	 * dashing.
	 */
	public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide())
			return;

		if (!player.getPersistentData().getBoolean(DASH_ACTIVE_KEY))
			return;

		handleDashSlashes(player);
	}

	private static void handleDashSlashes(Player player) {
		if (!(player.level() instanceof ServerLevel level))
			return;

		// The timer counts down one per tick; no slash fires until it reaches zero.
		int timer = player.getPersistentData().getInt(DASH_SLASH_TIMER_KEY);
		int slashesLeft = player.getPersistentData().getInt(DASH_SLASHES_LEFT_KEY);

		if (timer > 0) {
			player.getPersistentData().putInt(DASH_SLASH_TIMER_KEY, timer - 1);
			return;
		}

		// Removing all three keys ends the dash, so the next release starts from a clean state.
		if (slashesLeft <= 0) {
			player.getPersistentData().remove(DASH_ACTIVE_KEY);
			player.getPersistentData().remove(DASH_SLASHES_LEFT_KEY);
			player.getPersistentData().remove(DASH_SLASH_TIMER_KEY);
			return;
		}

		// Esegue 2 slash
		performSlash(level, player);
		performSlash(level, player);

		player.getPersistentData().putInt(DASH_SLASHES_LEFT_KEY, slashesLeft - 1);
		// A timer of 1 makes the next tick only decrement, which spaces rounds two ticks apart.
		player.getPersistentData().putInt(DASH_SLASH_TIMER_KEY, 1);

		level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.5f);
	}

	private static void performSlash(ServerLevel level, Player player) {
		DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		// The radius is between 2 and 4. Start and end sit on opposite sides of the player at
		// independent heights 0–2 above the feet. For example, angle 0 and radius 3 give start
		// (+3, y1, 0) and end (-3, y2, 0), a line at least 6 long.
		double angle = Math.random() * 2.0 * Math.PI;
		double radius = 2.0 + Math.random() * 2.0;

		Vec3 slashStart = player.position().add(Math.cos(angle) * radius, Math.random() * 2.0, Math.sin(angle) * radius);

		Vec3 slashEnd = player.position().add(Math.cos(angle + Math.PI) * radius, Math.random() * 2.0, Math.sin(angle + Math.PI) * radius);

		Vec3 slashDirection = slashEnd.subtract(slashStart);
		double slashLength = slashDirection.length();
		Vec3 step = slashDirection.normalize().scale(0.2);
		// Samples are 0.2 apart, and the loop runs steps + 1 times. A 6.0 line gives 30 steps, so
		// 31 samples from start to end.
		int steps = (int) (slashLength / 0.2);

		for (int i = 0; i <= steps; i++) {
			Vec3 particlePos = slashStart.add(step.scale(i));
			level.sendParticles(redDust, particlePos.x, particlePos.y, particlePos.z, 3, 0.1, 0.1, 0.1, 0.0);

			// Each sample tests the block it falls in, so neighbouring samples often test the same
			// block.
			BlockPos blockPos = BlockPos.containing(particlePos);
			if (level.getBlockState(blockPos).is(BlockTags.create(breakableTag))) {
				if (FloorProtectionRules.shouldSkipBreakUnderOwner(player, blockPos, 2, 2)) {
					continue;
				}

				BlockBreaker.tryBreakGameplayBlock(level, blockPos, player, false, DestructionProfile.DASH_PATH);
			}
		}

		// The hit zone is the box spanning the slash line, grown by 1. An entity caught by both
		// slashes of a round takes damage twice.
		AABB slashArea = new AABB(slashStart, slashEnd).inflate(1.0);
		float damage = DamageHelper.calculate(player, SLASH_DAMAGE, DamageHelper.DamageType.SORCERY);

		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, slashArea, e -> e != player && e.isAlive())) {
			AttackData.dealDamage(player, entity, damage, "murasama_dash_slash", null);
			// Ten particles at random points inside each hit entity's bounding box.
			for (int j = 0; j < 10; j++) {
				AABB bb = entity.getBoundingBox();

				double px = bb.minX + (bb.getXsize()) * level.getRandom().nextDouble();
				double py = bb.minY + (bb.getYsize()) * level.getRandom().nextDouble();
				double pz = bb.minZ + (bb.getZsize()) * level.getRandom().nextDouble();

				level.sendParticles(redDust, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
			}
		}
	}

	private static void handleChargingEffects(Player player, float chargeProgress) {
		if (!(player.level() instanceof ServerLevel level))
			return;

		// Scales from 2 particles at radius 0.5 at no charge to 17 particles at radius 2.0 at full
		// charge.
		int particleCount = 2 + (int) (chargeProgress * 15);
		double radius = 0.5 + chargeProgress * 1.5;
		DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
		for (int i = 0; i < particleCount; i++) {
			double angle = Math.random() * 2.0 * Math.PI;
			double x = player.getX() + Math.cos(angle) * radius;
			double z = player.getZ() + Math.sin(angle) * radius;
			double y = player.getY() + Math.random() * player.getBbHeight();
			level.sendParticles(redDust, x, y, z, 1, 0, 0, 0, 0);
		}
	}
}
