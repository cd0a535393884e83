/*
 * Runs a dodge on the server from a horizontal input direction. Only players are handled: the
 * direction is clamped to unit length, then the dash permission, an Iai cast, the cooldown and the
 * charge count can each reject it. With no charges left, it messages the player and sends a HUD
 * packet built from stored combat and movement state. Otherwise it plays effects and an animation,
 * takes a charge, writes the cooldown, dashing and steering deadlines that the steering procedure
 * reads, and sets the dash velocity.
 */
package net.mcreator.kagurabachicraft.movement.dodge;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.handlers.input.PlayerInputHandler;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteDodgeProcedure {
    public static void execute(LivingEntity living, double dirX, double dirZ) {
        if (living == null || living.level().isClientSide())
            return; // Dodge executes purely on authoritative server side

        // NaN or infinite components from the client message stop the dodge before any state is
        // touched.
        if (!Double.isFinite(dirX) || !Double.isFinite(dirZ))
            return;

        // Only inputs longer than 1 are scaled down: (3,4) has length 5 and becomes (0.6,0.8),
        // while (0.5,0) stays as is and later gives a slower dash.
        double inputLength = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (inputLength > 1.0) {
            dirX /= inputLength;
            dirZ /= inputLength;
        }

        if (living instanceof Player player) {
            if (!PlayerActionFlags.isAllowed(player, PlayerAction.DASH))
                return;
            CompoundTag nbt = player.getPersistentData();

            // The escape request is recorded before the cast, cooldown and charge checks, so it is
            // set even when the dodge itself is then rejected.
            if (nbt.getBoolean("kbc_clash_in_clash")) {
                nbt.putBoolean("kbc_clash_wants_to_escape", true);
            }

            // Prevents dashing while casting Iai
            if (nbt.getBoolean("kbc_combat_is_casting_iai"))
                return;

            long currentTime = player.level().getGameTime();
            // The cooldown holds until the stored tick is reached; at exactly that tick the dodge
            // is allowed again.
            if (currentTime < nbt.getLong("kbc_combat_dodge_cooldown_until_tick"))
                return;

            int dodgeCharges = nbt.getInt("kbc_combat_dodge_charges");
            if (dodgeCharges == 0) {
                player.displayClientMessage(Component.literal("§cNo dodge charges!"), true);
                // Re-sync HUD data so the client reflects the empty charges immediately
                if (player instanceof ServerPlayer sp) {
                    long parryReadyTick = nbt.getLong("kbc_combat_parry_attempt_cooldown_until");
                    long lightReadyTick = nbt.getLong("kbc_combat_light_attack_cooldown_until");
                    long heavyReadyTick = nbt.getLong("kbc_combat_heavy_attack_cooldown_until");
                    long dashAttackReadyTick = nbt.getLong("kbc_combat_dash_attack_cooldown_until");
                    long parryWindowUntil = nbt.getLong("kbc_combat_parry_window_until");
                    // Max charges grow by one per five sorcery levels using integer division:
                    // level 12 gives 1 + 2 = 3, level 4 gives 1.
                    int maxDodges = 1
                            + player
                                    .getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).sorceryLevel
                            / 5;
                    // 2 = wall, 0 = ground, 1 = air
                    int movementState = nbt.getBoolean("kbc_movement_is_wall_running")
                            || nbt.getBoolean("kbc_movement_is_wall_sliding")
                                    ? 2
                                    : (player.onGround() ? 0 : 1);
                    int airOptions = nbt.getInt("kbc_movement_air_options");
                    int airOptionsMax = 4;
                    int airRearmTicks = 0;
                    long now = player.level().getGameTime();
                    long reactionUntil = nbt.getLong("kbc_combat_reaction_runtime_until_tick");
                    // Remaining lock time is clamped at zero, so an expired deadline reports 0
                    // rather than a negative count.
                    int reactionLockTicks = (int) Math.max(0L, reactionUntil - now);
                    String reactionState = reactionUntil >= now
                            ? nbt.getString("kbc_combat_reaction_state")
                            : "NONE";
                    if (reactionState == null || reactionState.isBlank()) {
                        reactionState = "NONE";
                    }
                    // Clash state is 2 while in a clash, 1 when an active SYSTEM_CLASH reaction
                    // still has ticks left, and 0 otherwise.
                    int clashState = nbt.getBoolean("kbc_clash_in_clash")
                            ? 2
                            : ("SYSTEM_CLASH".equals(reactionState) && reactionLockTicks > 0 ? 1 : 0);
                    String reactionLastOutcome = nbt.getString("kbc_combat_reaction_last_outcome");
                    if (reactionLastOutcome == null || reactionLastOutcome.isBlank()) {
                        reactionLastOutcome = "NONE";
                    }
                    boolean overlayVerbose = nbt.getBoolean("kbc_combat_overlay_verbose");
                    String combatStyle = net.mcreator.kagurabachicraft.combat.CombatStyleDetector.detectStyle(player)
                            .name();
                    String selectedHeavyAttackId = net.mcreator.kagurabachicraft.combat.attacks.HeavyAttackHandler
                            .resolveLastSelectionOrDefault(player);
                    // After landing, air options rearm over 4 ticks: grounded since tick 100 with
                    // now 101 leaves 3; a negative grounded-since value is treated as just landed
                    // and reports the full 4.
                    if (player.onGround() && !nbt.getBoolean("kbc_movement_air_ground_rearmed")) {
                        long groundedSince = nbt.getLong("kbc_movement_air_grounded_since_tick");
                        if (groundedSince < 0L) {
                            airRearmTicks = 4;
                        } else {
                            long elapsed = Math.max(0L, now - groundedSince);
                            airRearmTicks = (int) Math.max(0L, 4L - elapsed);
                        }
                    }
                    // The packet reports zero current charges and fixed defaults for the fields
                    // this path does not compute, so the HUD shows the empty state at once.
                    PacketDistributor.sendToPlayer(sp,
                            new PlayerInputHandler.UpdateHudDataPacket(nbt.getBoolean("kbc_combat_mode"), 0,
                                    maxDodges,
                                    parryReadyTick, lightReadyTick, heavyReadyTick, dashAttackReadyTick,
                                    parryWindowUntil,
                                    0, false, 0, 0L, 0,
                                    false, nbt.getBoolean("kbc_combat_is_charging_heavy_attack"),
                                    nbt.getLong("kbc_combat_heavy_attack_active_until_tick"),
                                    movementState,
                                    airOptions,
                                    airOptionsMax,
                                    airRearmTicks,
                                    clashState,
                                    reactionState,
                                    reactionLockTicks,
                                    reactionLastOutcome,
                                    "NONE",
                                    "NONE",
                                    0,
                                    false,
                                    net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime.getGuardStress(
                                            player),
                                    net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime.resolveFlowDebugState(
                                            player,
                                            now),
                                    net.mcreator.kagurabachicraft.combat.scene.CombatSceneRuntime.getSceneContext(
                                            player,
                                            now),
                                    combatStyle,
                                    selectedHeavyAttackId,
                                    0.0f,
                                    false,
                                    false,
                                    false,
                                    overlayVerbose));
                }
                return;
            }

            if (player instanceof ServerPlayer sp) {
                PacketDistributor.sendToPlayer(sp, new PlayEffectPacket("dodge"));
            }

            String animation = ""; // Determine dodge animation style based on WASD vector vs Camera direction

            Vec3 movementInput = new Vec3(dirX, 0, dirZ);

            // A lengthSqr above 0.01 means an input longer than 0.1; anything shorter counts as no
            // direction and plays the forward dash animation.
            if (movementInput.lengthSqr() > 0.01) {
                Vec3 normalizedMovement = movementInput.normalize();
                Vec3 flatLookDirection = player
                        .getViewVector(1.0F)
                        .multiply(1.0, 0.0, 1.0)
                        .normalize();

                double dot = normalizedMovement.dot(flatLookDirection);

                // 0.707 is about cos 45°, so inputs within 45° of the flat view get "dash", within
                // 45° of the opposite get "backstep", and sideways inputs send no animation.
                if (dot > 0.707) {
                    animation = "dash";
                } else if (dot < -0.707) {
                    animation = "backstep";
                }
            } else {
                animation = "dash";
            }

            if (!animation.isEmpty()) {
                PacketDistributor.sendToPlayersInDimension((ServerLevel) player.level(),
                        new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation,
                                player.getId(), true));
            }

            // Consume dodge charge and apply dash cooldown
            nbt.putInt(
                "kbc_combat_dodge_charges", dodgeCharges - 1);

            // 20 ticks is used only when the level is not a ServerLevel; otherwise the game rule
            // value replaces it.
            int dodgeCooldownTicks = 20;
            if (player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                dodgeCooldownTicks = serverLevel.getGameRules()
                        .getInt(net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules.KBC_DODGE_COOLDOWN_TICKS);
            }

            nbt.putLong("kbc_combat_dodge_cooldown_until_tick",
                    currentTime + dodgeCooldownTicks);

            // The dashing window outlasts the 12-tick steering window, and the steering procedure
            // needs both to still be open, so steering stops at 12 ticks.
            nbt.putLong("kbc_combat_is_dashing_until_tick",
                    currentTime + 15);

            nbt.putLong("kbc_combat_dodge_steer_until_tick",
                    currentTime + 12);

            double dodgeSpeed = 1.5;

            // Normalizing a zero vector yields zero, which the lengthSqr check below treats as no
            // input.
            Vec3 normalizedInput = new Vec3(dirX, 0, dirZ).normalize();
            Vec3 lookDirection = player.getLookAngle().normalize();

            Vec3 flatLookDirection = new Vec3(lookDirection.x, 0, lookDirection.z).normalize();

            // A dot above 0.95 means the input is within about 18° of the flat view; then the dash
            // follows the full look vector including pitch, adding 70% of its vertical part to the
            // current vertical speed so looking up gives some lift.
            if (normalizedInput.lengthSqr() < 0.01 || normalizedInput.dot(flatLookDirection) > 0.95) {
                Vec3 dashVector = lookDirection.scale(dodgeSpeed);
                net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(player, dashVector.x, player.getDeltaMovement().y + (dashVector.y * 0.7), dashVector.z);
            } else {
                // Sideways or backward dashes stay flat with a small 0.1 upward nudge; the clamped
                // but not renormalized input sets speed, so (0.5,0) gives horizontal speed 0.75.
                Vec3 dashVector = new Vec3(dirX * dodgeSpeed, 0.1, dirZ * dodgeSpeed);
                net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(player, dashVector.x, player.getDeltaMovement().y + dashVector.y, dashVector.z);
            }

            // Force sync client motion immediately
            player.hurtMarked = true;

            // Resistance at amplifier 255 lasts 4 ticks, covering the start of the dash, and is
            // added without particles or an icon.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 4, 255, false, false));

            if (player.level() instanceof ServerLevel serverLevel) {
                // Twenty poof particles spawn at the player's mid-height with 0.3 spread on each
                // axis.
                serverLevel.sendParticles(ParticleTypes.POOF, player.getX(), player.getY(0.5), player.getZ(), 20, 0.3,
                        0.3, 0.3, 0.1);
            }

            // Track dodge count stats
            net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker.incrementDodgeCount(player);
        }
    }
}
