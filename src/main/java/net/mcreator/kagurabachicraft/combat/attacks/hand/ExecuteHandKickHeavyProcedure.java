/*
 * Performs a server-side heavy kick against one target. execute plays the animation and sounds,
 * then asks resolvePrimaryTarget for a victim. A valid lock-on target wins; otherwise it picks the
 * nearby candidate with the best mix of distance and facing. A hit deals scaled damage, sets
 * impact force, launches the target away, records the attack as Heavy and spawns particles. A miss
 * only stops the player's horizontal motion. normalizeHorizontalOrFallback supplies every
 * direction used, flattened to the ground plane.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteHandKickHeavyProcedure {
private ExecuteHandKickHeavyProcedure() {
}

public static void execute(LevelAccessor world, Player player) {
if (player == null || world == null || world.isClientSide()) return;
playAnimation(world, player, "punch_right");
PlayerAnimationUtils.requestCancelAfterTicks(player, 10);

world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1, 0.78f);
world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.22f, 1.4f);

LivingEntity target = resolvePrimaryTarget(player);
// The lock-on path does not exclude the player itself, so that case is caught here. A miss keeps
// vertical speed, so a jump or fall continues but sideways sliding stops.
if (target == null || target == player) {
ActorMovementRuntime.setVelocity(player, 0, player.getDeltaMovement().y, 0);
return;
}
CompoundTag heavyParams = new CompoundTag();
heavyParams.putDouble("stability_multiplier", 2.2);
// Base damage 6.12 goes through the damage calculator once, and the tag carries a stability
// multiplier of 2.2 along with this hit.
float baseDamage = net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(player, 6.12);
AttackData.dealDamage(player, target, baseDamage, "heavy_hand_kick", heavyParams);

ImpactSystem.setImpactForce(target, 5.11875f, player);

// The direction is flattened before scaling, so the launch is 5.64 horizontally plus 0.42 up
// whatever the height difference. A target on exactly the player's x and z is pushed toward +Z.
Vec3 knockbackDirection = normalizeHorizontalOrFallback(target.position().subtract(player.position()));
ActorMovementRuntime.setVelocity(target, knockbackDirection.scale(5.64).add(0, 0.42, 0));

player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");

if (world instanceof ServerLevel serverLevel) {
Vec3 hitPos = target.position().add(0, target.getBbHeight() * 0.45, 0);
serverLevel.sendParticles(ParticleTypes.CRIT, hitPos.x, hitPos.y, hitPos.z, 18, 0.32, 0.22, 0.32, 0.09);
serverLevel.sendParticles(ParticleTypes.CLOUD, hitPos.x, hitPos.y, hitPos.z, 14, 0.36, 0.15, 0.36, 0.04);
}
}

private static LivingEntity resolvePrimaryTarget(Player player) {
Vec3 eyePos = player.getEyePosition(1.0f);
// A lock-on target is used only if it is alive, not allied and unobstructed from the eye;
// otherwise selection falls through to the area search.
if (player.getPersistentData().getBoolean("kbc_lock_on_active")) {
int lockTargetId = player.getPersistentData().getInt("kbc_lock_on_target_id");
Entity lockedEntity = player.level().getEntity(lockTargetId);
if (lockedEntity instanceof LivingEntity lockedLiving
        && lockedLiving.isAlive()
        && !lockedLiving.isAlliedTo(player)
        && CombatOcclusionHelper.canHitTarget(player.level(), player, eyePos, lockedLiving)) {
return lockedLiving;
}
}

Vec3 look = normalizeHorizontalOrFallback(player.getLookAngle());
AABB nearbyBox = player.getBoundingBox().inflate(6.6, 2.4, 6.6);
List<LivingEntity> candidates = player.level().getEntitiesOfClass(LivingEntity.class, nearbyBox, target ->
        target.isAlive()
                && target != player
                && !target.isSpectator()
                && !target.isAlliedTo(player)
                && CombatOcclusionHelper.canHitTarget(player.level(), player, eyePos, target));
if (candidates.isEmpty()) return null;

// Score is squared distance plus up to 12 for facing. A target 3 blocks straight ahead scores 9 +
// 0 = 9, and one 2 blocks behind scores 4 + 2 * 6 = 16, so the one in front is chosen.
candidates.sort(Comparator.comparingDouble(target -> {
Vec3 toTarget = normalizeHorizontalOrFallback(target.position().subtract(player.position()));
double frontalPenalty = 1.0 - look.dot(toTarget);
return player.distanceToSqr(target) + (frontalPenalty * 6.0);
}));
return candidates.getFirst();
}

/**
 * Drops the vertical part and returns a unit vector. It returns +Z when the squared horizontal
 * length is at most 1.0E-6, for example when looking straight up.
 */
private static Vec3 normalizeHorizontalOrFallback(Vec3 value) {
Vec3 horizontal = new Vec3(value.x, 0, value.z);
if (horizontal.lengthSqr() <= 1.0E-6) return new Vec3(0, 0, 1);
return horizontal.normalize();
}

/**
 * Server calls broadcast the animation to players in the same dimension; the client branch applies
 * it locally instead.
 */
private static void playAnimation(LevelAccessor world, Player player, String animation) {
if (world.isClientSide()) {
SetupAnimationsHandler.setAnimationClientside(player, animation, true);
return;
}

if (world instanceof ServerLevel serverLevel) {
PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
}
}
}
