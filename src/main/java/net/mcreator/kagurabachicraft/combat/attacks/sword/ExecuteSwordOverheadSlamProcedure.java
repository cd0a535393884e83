/*
 * Runs a heavy overhead sword slam on the server. It broadcasts the animation and plays a
 * strong-attack sound. It then samples a grid of points running 8 blocks along the look direction
 * and ±1.5 blocks across a randomly chosen slash axis, scattering particles and collecting blocks
 * tagged breakable_by_impact, which are thrown as directed falling-block effects. Damage uses a
 * separate box over the same slash and hits living, non-allied entities nearest first, up to the
 * style profile's heavy-target limit, and records the attack as Heavy in persistent data.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sword;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteSwordOverheadSlamProcedure {

	public static void execute(LevelAccessor world, Player player) {
		// Returns on the client, so everything below runs server-side only, and playAnimation's
		// client branch is never reached from this method.
		if (player == null || world.isClientSide()) return;

		// Start the overhead slash animation
		playAnimation(world, player, "sword_overhead");

		RandomSource random = world.getRandom();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition(1.0f);
        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.7F);

		// --- Improved Slash Visuals ---
        int slashType = random.nextInt(4); // 0: Horizontal, 1: Vertical, 2 and 3: Diagonals
        
        Vec3 upVec = new Vec3(0, 1, 0);
        // Cross product of look and world up gives the horizontal sideways axis. When looking
        // straight up or down the product has near-zero length and Vec3.normalize returns the zero
        // vector, so the horizontal case collapses to no spread.
        Vec3 rightVec = lookVec.cross(upVec).normalize();
        Vec3 slashDirection;

        // Case 2 tilts the slash 45° between the side axis and up, case 3 mirrors it to the other
        // side, and the default covers value 3.
        switch(slashType) {
            case 0: slashDirection = rightVec; break;
            case 1: slashDirection = upVec; break;
            case 2: slashDirection = rightVec.add(upVec).normalize(); break;
            default: slashDirection = rightVec.scale(-1).add(upVec).normalize(); break;
        }

        // Sample points are 0.4 apart, so several land in the same block; the set keeps each block
        // once.
        Set<BlockPos> blocksToBreak = new HashSet<>();
        // Generate particles in a line for the chosen direction
        for (double i = -1.5; i <= 1.5; i += 0.4) {
            // Roughly 8 offsets across by 20 steps forward gives about 160 sample points, each
            // tested for a breakable block.
            for (double j = 0; j < 8; j += 0.4) { // Length of the slash
                Vec3 particlePos = startPos.add(lookVec.scale(j)).add(slashDirection.scale(i));
                if (world.getBlockState(BlockPos.containing(particlePos)).is(BlockTags.create(breakableTag))) {
                    blocksToBreak.add(BlockPos.containing(particlePos).immutable());
                }
                // Each sample spawns a sweep particle with a 1-in-3 chance, and half of those also
                // get a crit, so the visible slash is sparse and differs per swing.
                if (world instanceof ServerLevel serverLevel && random.nextInt(3) == 0) {
                    serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0);
					if (random.nextInt(2) == 0) {
						serverLevel.sendParticles(ParticleTypes.CRIT, particlePos.x, particlePos.y, particlePos.z, 1, 0.2, 0.2, 0.2, 0.01);
					}
				}
            }
        }

		for (BlockPos pos : blocksToBreak) {
			// Every collected block is launched along the look direction with fixed tuning numbers
			// whose meaning is defined in EffectUtils.
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 2.0, 0.7, 1.4, 0.6, 1.0f, 40, player);
		}

		// --- Damage Logic ---
		StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
		// Clamped so at least one target is always hit, even if the profile reports zero or less.
		int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
		// Spans 2.4 blocks either side of the eye along the slash axis and 7.36 forward, then pads
		// 0.65 horizontally and 1.35 vertically. Looking flat along +z with a horizontal slash,
		// this covers x ±3.05, z -0.65 to 8.01, and y ±1.35 around the eye. A vertical slash
		// instead gets only ±0.65 of sideways width.
		AABB slashHitBox = new AABB(startPos.add(slashDirection.scale(-0.6 * 4)), startPos.add(lookVec.scale(8 - 0.64)).add(slashDirection.scale(0.6 * 4))).inflate(0.65, 1.35, 0.65);

        List<LivingEntity> entitiesInSlash = world.getEntitiesOfClass(LivingEntity.class, slashHitBox, e -> !e.isSpectator() && e.isAlive() && e != player && !e.isAlliedTo(player));
        // Nearest-first order means the target cap below keeps the closest entities.
        entitiesInSlash.sort(Comparator.comparingDouble(player::distanceToSqr));

		if (!entitiesInSlash.isEmpty()) {
			CompoundTag params = new CompoundTag();
			params.putDouble("stability_multiplier", 0.92);
			// Scaled once from the 7.32 base for this player, and the same value is applied to
			// every target.
			float finalDamage = DamageHelper.calculate(player, 7.32);
			
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
			
			int applied = 0;
			for (LivingEntity target : entitiesInSlash) {
				// For example, with a cap of 2 and five entities in the box, only the two nearest
				// are damaged and pushed.
				if (applied >= maxTargets) break;
				AttackData.dealDamage(player, target, finalDamage, "heavy_sword_overhead_slam", params);
				ImpactSystem.setImpactForce(target, 1.5999999f, player);
				applied++;
			}
			
			if (world instanceof ServerLevel serverLevel) {
				// The burst sits 2 blocks ahead of the eye wherever the targets actually stand,
				// and appears only when something was inside the box.
				Vec3 impactCenter = startPos.add(lookVec.scale(2.0));
				serverLevel.sendParticles(ParticleTypes.EXPLOSION, impactCenter.x, impactCenter.y, impactCenter.z, 2, 0.35, 0.25, 0.35, 0);
				serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, impactCenter.x, impactCenter.y, impactCenter.z, 8, 1.2, 0.45, 1.2, 0);
			}
		}
    }

	/**
	 * On the client the animation is set locally. On the server a message with the player's entity
	 * id goes to every player in the same dimension.
	 */
	private static void playAnimation(LevelAccessor world, Player player, String animation) {
		if (world.isClientSide()) {
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(serverLevel,
				new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
		}
	}
}
