/*
 * Performs a short-range heavy burst that can strike several targets while pinning the attacker in
 * place. execute records the starting position and builds a burst center at 55% of the player's
 * height. It gathers unobstructed candidates that pass isOneInchTarget, then stops the player's
 * movement. The nearest targets, up to the style profile's heavy-target limit, take damage, impact
 * force and a push along the look direction. The player is then put back at the recorded position,
 * the attack is recorded as Heavy and particles are spawned.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteHandOneInchBurstProcedure {
private ExecuteHandOneInchBurstProcedure() {}

public static void execute(LevelAccessor world, Player player) {
if (player == null || world == null || world.isClientSide()) return;
Vec3 anchor = player.position();

playAnimation(world, player, "hand_forward_strike");
world.playSound(null, player.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.05f, 0.74f);
world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.45f, 1.4f);

Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.55, 0.0);
Vec3 look = normalizedOrFallback(player.getLookAngle());
StyleCombatProfile profile = StyleCombatProfiles.forEntity(player);
// The hit count comes from the player's style profile but is never below 1. The radius works out
// to max(2.2, 2.16) = 2.2, and the search box adds 0.3 so wide targets at the edge are still
// gathered.
int hitLimit = Math.max(1, profile.maxHeavyTargets());
double radius = Math.max(2.2, 1.8 * 1.2);

AABB area = player.getBoundingBox().inflate(radius + 0.3, 1.25, radius + 0.3);
// Visibility is tested from the chest-height center rather than the eye, and the shape test in
// isOneInchTarget runs last.
List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, target ->
!target.isSpectator()
&& target.isAlive()
&& target != player
&& !target.isAlliedTo(player)
&& CombatOcclusionHelper.canHitTarget(world, player, center, target)
&& isOneInchTarget(player, center, look, radius, target)
);
// Traversal and sprint stop before the empty check, so even a miss roots the attacker.
ActorMovementRuntime.haltTraversal(player);
player.setSprinting(false);

if (targets.isEmpty()) return;

// Targets are sorted nearest first, so when candidates outnumber the hit limit the closest ones
// are struck.
targets.sort(Comparator.comparingDouble(player::distanceToSqr));

ActorMovementRuntime.haltTraversal(player);
// hurtMarked flags the player's motion to be resent to its client after the halt.
player.hurtMarked = true;

CompoundTag heavyParams = new CompoundTag();
heavyParams.putDouble("stability_multiplier", 2.35);
float burstDamage = net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(player, 5.78);

int applied = 0;
for (LivingEntity target : targets) {
if (applied >= hitLimit) break;
AttackData.dealDamage(player, target, burstDamage, "heavy_hand_one_inch_burst", heavyParams);
ImpactSystem.setImpactForce(target, 2.5375001f, player);

Vec3 targetPush = look;
if (targetPush.lengthSqr() <= 1.0E-6) {
targetPush = target.position().subtract(player.position());
}
targetPush = normalizedOrFallback(targetPush);
// The push follows the full look vector, pitch included, at 2.15 plus 0.34 up. All targets are
// driven the same way rather than radially away from the player.
ActorMovementRuntime.setVelocity(target, targetPush.scale(2.15).add(0.0, 0.34, 0.0));
applied++;
}

// Put the attacker back at its starting position so the burst never moves it.
player.setPos(anchor.x, anchor.y, anchor.z);
ActorMovementRuntime.haltTraversal(player);

player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");

if (world instanceof ServerLevel serverLevel) {
serverLevel.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 2, 0.15, 0.1, 0.15, 0.0);
serverLevel.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 18, 0.8, 0.35, 0.8, 0.02);
serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 24, 0.9, 0.4, 0.9, 0.08);
}
}

private static void playAnimation(LevelAccessor world, Player player, String animationId) {
if (world.isClientSide()) {
SetupAnimationsHandler.setAnimationClientside(player, animationId, true);
return;
}

if (world instanceof ServerLevel serverLevel) {
PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animationId, player.getId(), true));
}
}

/**
 * Accepts a target whose 45%-height point lies within radius + 0.8 × width of the burst center.
 * With the 2.2 radius and a 0.6-wide target, that limit is 2.68 blocks.
 */
private static boolean isOneInchTarget(Player player, Vec3 center, Vec3 look, double radius, LivingEntity target) {
Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
Vec3 toTarget = targetCenter.subtract(center);
double maxDist = radius + (target.getBbWidth() * 0.8);
if (toTarget.lengthSqr() > maxDist * maxDist) return false;

// In close-quarters brawls, prioritize melee proximity over strict frontal cone filtering.
if (player.distanceToSqr(target) <= 3.5 * 3.5) return true;

// Beyond 3.5 blocks only the flattened angle counts. dot ≥ -0.14 admits anything within about 98
// degrees of the look direction, slightly past the player's sides.
Vec3 flatLook = new Vec3(look.x, 0.0, look.z);
Vec3 flatToTarget = new Vec3(toTarget.x, 0.0, toTarget.z);
// If either flattened vector is near zero, for example a target directly above the center, the
// angle is undefined and the proximity rule decides alone.
if (flatLook.lengthSqr() <= 1.0E-6 || flatToTarget.lengthSqr() <= 1.0E-6) {
return player.distanceToSqr(target) <= 3.5 * 3.5;
}
flatLook = flatLook.normalize();
flatToTarget = flatToTarget.normalize();
double dot = flatLook.dot(flatToTarget);
return dot >= -0.14;
}

/**
 * Unlike the kick's helper, this keeps the vertical part. Null or near-zero input yields +Z.
 */
private static Vec3 normalizedOrFallback(Vec3 vector) {
if (vector == null || vector.lengthSqr() <= 1.0E-6) return new Vec3(0, 0, 1);
return vector.normalize();
}
}
