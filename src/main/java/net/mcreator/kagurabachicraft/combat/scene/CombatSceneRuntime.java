/*
 * Detects battlefield situations at the moment of impact and records them on both fighters'
 * persistent data. applySceneContext takes the horizontal impact direction and runs ground, wall
 * and edge probes around the target to choose a scene modifier. It then attaches or rewrites the
 * outcome's scene event and adds extra tuning. Both fighters are stamped with the modifier name
 * and an expiry tick, which getSceneContext reads back until that tick passes. The clone handler
 * carries those two keys across non-death player clones and removes them after death.
 */
package net.mcreator.kagurabachicraft.combat.scene;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.reaction.ReactionBaseOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionSceneEvent;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionSceneModifier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber
public final class CombatSceneRuntime {
    /**
     * How long a stamped context stays readable. A mark made at tick 100 expires after tick 124.
     */
    private static final int CONTEXT_RUNTIME_TICKS = 24;

    private CombatSceneRuntime() {
    }

    /**
     * getEntity is the new player instance. After a death its scene keys are removed. Other clones
     * copy both keys from the original player.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.isWasDeath()) {
            clear(event.getEntity());
            return;
        }
        copyPersistentState(event.getOriginal(), event.getEntity());
    }

    /**
     * Returns the outcome unchanged if the request, profile, outcome or attacker is null. Both
     * fighters are marked before the return, so the context can be read immediately afterwards.
     */
    public static ReactionOutcome applySceneContext(ReactionRequest request, ReactionProfile profile, @Nullable ReactionOutcome outcome, long now) {
        if (request == null || profile == null || outcome == null || request.attacker() == null) {
            return outcome;
        }
        LivingEntity attacker = request.attacker();
        LivingEntity target = request.target();
        Vec3 direction = resolveImpactDirection(attacker, target);

        ReactionSceneModifier modifier = resolvePreferredModifier(target, direction, outcome);
        // If no new modifier applies, the outcome is left as it is. Any existing scene event's
        // modifier is still stamped, which refreshes the 24-tick window.
        if (modifier == ReactionSceneModifier.NONE) {
            if (outcome.sceneEvent() != null) {
                markSceneContext(attacker, outcome.sceneEvent().modifier().name(), now);
                markSceneContext(target, outcome.sceneEvent().modifier().name(), now);
            }
            return outcome;
        }

        ReactionSceneEvent sceneEvent = outcome.sceneEvent();
        // A new event is centred at 45% of the target's height and points along the impact
        // direction. CORNER_TRAP uses 1.90/3.40 for radius and length, and every other modifier
        // uses 1.55/2.70.
        if (sceneEvent == null) {
            sceneEvent = new ReactionSceneEvent(
                    modifier,
                    target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D),
                    direction,
                    modifier == ReactionSceneModifier.CORNER_TRAP ? 1.90D : 1.55D,
                    modifier == ReactionSceneModifier.CORNER_TRAP ? 3.40D : 2.70D
            );
        } else {
            // An existing event keeps its origin, direction, radius and length. Only its modifier
            // is replaced.
            sceneEvent = new ReactionSceneEvent(modifier, sceneEvent.origin(), sceneEvent.direction(), sceneEvent.radius(), sceneEvent.length());
        }

        markSceneContext(attacker, modifier.name(), now);
        markSceneContext(target, modifier.name(), now);

        // Damage stays at 1.00. AIR_INTERCEPT adds the most impulse (1.08) and 3 target lock
        // ticks. CORNER_TRAP and EDGE_DROP add 2 target lock ticks with impulse 1.04 and 1.02.
        // Null is passed as the scene preset argument to tuned.
        return switch (modifier) {
            case AIR_INTERCEPT -> outcome.withSceneEvent(sceneEvent).tuned(1.00F, 1.08F, 3, 0, false, null);
            case CORNER_TRAP -> outcome.withSceneEvent(sceneEvent).tuned(1.00F, 1.04F, 2, 0, false, null);
            case EDGE_DROP -> outcome.withSceneEvent(sceneEvent).tuned(1.00F, 1.02F, 2, 0, false, null);
            default -> outcome.withSceneEvent(sceneEvent);
        };
    }

    /**
     * Returns "NONE" for a null entity, an expired mark or a blank value. The expiry check is
     * inclusive: a context valid until tick 124 is still returned at now = 124.
     */
    public static String getSceneContext(@Nullable LivingEntity entity, long now) {
        if (entity == null) {
            return "NONE";
        }
        CompoundTag nbt = entity.getPersistentData();
        // A missing expiry key reads as 0, so an entity that was never marked yields "NONE" for
        // any positive tick.
        if (now > nbt.getLong(CombatSceneNbtKeys.LAST_SCENE_CONTEXT_UNTIL)) {
            return "NONE";
        }
        String value = nbt.getString(CombatSceneNbtKeys.LAST_SCENE_CONTEXT);
        return value == null || value.isBlank() ? "NONE" : value;
    }

    public static void clear(Player player) {
        if (player == null) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(CombatSceneNbtKeys.LAST_SCENE_CONTEXT);
        nbt.remove(CombatSceneNbtKeys.LAST_SCENE_CONTEXT_UNTIL);
    }

    /**
     * Checks run in priority order. A STAGGER, CARRY or LAUNCH outcome that qualifies for several
     * modifiers takes the first one: air, then corner, then edge.
     */
    private static ReactionSceneModifier resolvePreferredModifier(LivingEntity target, Vec3 direction, ReactionOutcome outcome) {
        ReactionBaseOutcome baseOutcome = outcome.baseOutcome();
        if ((baseOutcome == ReactionBaseOutcome.NORMAL_HIT
                || baseOutcome == ReactionBaseOutcome.STAGGER
                || baseOutcome == ReactionBaseOutcome.LAUNCH
                || baseOutcome == ReactionBaseOutcome.CARRY)
                && isAirIntercept(target)) {
            return ReactionSceneModifier.AIR_INTERCEPT;
        }
        if ((baseOutcome == ReactionBaseOutcome.GUARD_SLIDE
                || baseOutcome == ReactionBaseOutcome.GUARD_BREAK
                || baseOutcome == ReactionBaseOutcome.STAGGER
                || baseOutcome == ReactionBaseOutcome.CARRY
                || baseOutcome == ReactionBaseOutcome.LAUNCH)
                && isCornered(target, direction)) {
            return ReactionSceneModifier.CORNER_TRAP;
        }
        if ((baseOutcome == ReactionBaseOutcome.CARRY || baseOutcome == ReactionBaseOutcome.LAUNCH)
                && isNearEdge(target, direction)) {
            return ReactionSceneModifier.EDGE_DROP;
        }
        return ReactionSceneModifier.NONE;
    }

    private static void markSceneContext(LivingEntity entity, String context, long now) {
        if (entity == null || context == null || context.isBlank()) {
            return;
        }
        CompoundTag nbt = entity.getPersistentData();
        nbt.putString(CombatSceneNbtKeys.LAST_SCENE_CONTEXT, context);
        nbt.putLong(CombatSceneNbtKeys.LAST_SCENE_CONTEXT_UNTIL, now + CONTEXT_RUNTIME_TICKS);
    }

    /**
     * Counts as airborne only while the target is off the ground and rising, hovering or falling
     * no faster than 0.05 per tick.
     */
    private static boolean isAirIntercept(LivingEntity target) {
        return !target.onGround() && target.getDeltaMovement().y >= -0.05D;
    }

    private static boolean isCornered(LivingEntity target, Vec3 direction) {
        if (!hasWallAhead(target, direction, 1.30D)) {
            return false;
        }
        // Horizontal 90-degree rotations of the impact direction. For example, direction (0,0,1)
        // gives left (-1,0,0) and right (1,0,0).
        Vec3 left = new Vec3(-direction.z, 0.0D, direction.x);
        Vec3 right = new Vec3(direction.z, 0.0D, -direction.x);
        return hasWallAhead(target, left, 0.95D) || hasWallAhead(target, right, 0.95D);
    }

    private static boolean isNearEdge(LivingEntity target, Vec3 direction) {
        // Probes a single block 0.90 ahead of the feet and 1.20 below them. Only an air block
        // there counts as an edge.
        Vec3 checkOrigin = target.position().add(direction.scale(0.90D));
        return target.level().getBlockState(BlockPos.containing(checkOrigin.x, checkOrigin.y - 1.20D, checkOrigin.z)).isAir();
    }

    private static boolean hasWallAhead(LivingEntity target, Vec3 direction, double distance) {
        // A near-zero direction cannot be normalised, so it is treated as no wall.
        if (direction.lengthSqr() <= 1.0E-6D) {
            return false;
        }
        Vec3 start = target.getEyePosition();
        // The ray starts at eye height and runs at least 0.80 blocks. It hits collision shapes and
        // ignores fluids, so only obstacles that block the ray at eye height count.
        Vec3 end = start.add(direction.normalize().scale(Math.max(0.80D, distance)));
        BlockHitResult hitResult = target.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        return hitResult.getType() == HitResult.Type.BLOCK;
    }

    /**
     * Always returns a horizontal unit vector. It prefers the attacker-to-target offset, then the
     * attacker's flattened look direction when the two positions coincide, and finally +Z when the
     * attacker looks straight up or down.
     */
    private static Vec3 resolveImpactDirection(LivingEntity attacker, LivingEntity target) {
        Vec3 fromAttacker = target.position().subtract(attacker.position());
        Vec3 horizontal = new Vec3(fromAttacker.x, 0.0D, fromAttacker.z);
        if (horizontal.lengthSqr() > 1.0E-6D) {
            return horizontal.normalize();
        }
        Vec3 facing = new Vec3(attacker.getLookAngle().x, 0.0D, attacker.getLookAngle().z);
        if (facing.lengthSqr() > 1.0E-6D) {
            return facing.normalize();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static void copyPersistentState(Player original, Player clone) {
        if (original == null || clone == null) {
            return;
        }
        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();
        copyIfPresent(source, target, CombatSceneNbtKeys.LAST_SCENE_CONTEXT);
        copyIfPresent(source, target, CombatSceneNbtKeys.LAST_SCENE_CONTEXT_UNTIL);
    }

    private static void copyIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.contains(key)) {
            // The tag is copied, so the clone does not share a tag instance with the original
            // player.
            target.put(key, source.get(key).copy());
        }
    }
}
