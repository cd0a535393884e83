/*
 * Runs the Aka (Red) stance of the Enten Utility ability on the server and keeps the
 * copied-ability state it produces, all in keys on the player's persistent NBT. A press with no
 * copy held starts the stance: it records an absolute end tick, spawns a tamed, frozen fish whose
 * UUID is saved, and applies slowness and resistance. The stance ends in endRedStance, either when
 * a later press or isRedStanceActive sees the end tick has passed, or from copyAbilityFromAttacker
 * after a copy. The copied-ability keys then make presses return early until clearCopiedAbility
 * removes them, and checkClearCopiedAbility re-validates them whenever it is called.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import net.mcreator.kagurabachicraft.entity.fish.AkaFishEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.sync.HudStateTracker;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * Enten Utility ability: Aka (Red) stance
 * - On activation: Spawns a red fish beside the player
 * - Stance persists for a duration configured by gamerule
 * - A blocked attack during the stance copies the attacker's ability
 * - If no attack happens, stance expires with no effect
 */
public class ExecuteEntenUtilityProcedure {
    /**
     * Fallback used when the stance-duration gamerule is zero or negative.
     */
    private static final int DEFAULT_STANCE_DURATION_TICKS = 60; // 3 seconds default
    /**
     * These three copied-ability keys are written together by copyAbilityFromAttacker; execute and
     * checkClearCopiedAbility treat a copy as held only when all three are present.
     */
    private static final String COPIED_SORCERY_ID_KEY = SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID;
    private static final String COPIED_ABILITY_SLOT_KEY = SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT;
    private static final String COPIED_ACTIVATION_TYPE_KEY = SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE;
    private static final String RED_STANCE_ACTIVE_KEY = SorceryNbtKeys.ENTEN_RED_STANCE_ACTIVE;
    private static final String RED_STANCE_END_KEY = SorceryNbtKeys.ENTEN_RED_STANCE_END_TICK;

    /**
     * Acts only on the server, and the early returns run in priority order: a held copy wins over
     * everything, then non-press phases are ignored, then a running stance is reported or cleaned
     * up, and only otherwise does a new stance start.
     */
    public static void execute(Player player, Ability.ActivationPhase phase) {
        if (player == null || !(player instanceof LivingEntity)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();

        // Already holding a copied ability: nothing to do here.
        if (nbt.contains(COPIED_SORCERY_ID_KEY) && nbt.contains(COPIED_ABILITY_SLOT_KEY)
                && nbt.contains(COPIED_ACTIVATION_TYPE_KEY)) {
            return;
        }

        // Utility should be triggered on ability press only.
        if (phase != Ability.ActivationPhase.PRESS) {
            return;
        }

        // Stance already active: show remaining time, or clean up if it has run out.
        if (nbt.getBoolean(RED_STANCE_ACTIVE_KEY)) {
            // Example: end tick 1060 at game time 1000 leaves 60 ticks, shown as 60 / 20.0 =
            // "3.0s" in the action bar, since the message is sent with true.
            long endTime = nbt.getLong(RED_STANCE_END_KEY);
            long remainingTicks = endTime - level.getGameTime();
            if (remainingTicks > 0) {
                player.displayClientMessage(
                        Component.literal("§cAka (Red) Stance: §7" + String.format("%.1f", remainingTicks / 20.0f) + "s remaining"),
                        true);
            } else {
                // Expired but not cleaned up
                endRedStance(player, false);
            }
            // Returning here means a press that cleans up an expired stance does not also start a
            // new one; the next press does.
            return;
        }

        activateRedStance(player);
    }

    /**
     * Overload for callers without a phase; the call is treated as a press.
     */
    public static void execute(Player player) {
        execute(player, Ability.ActivationPhase.PRESS);
    }

    /**
     * Plays the stance animation, stores the end tick, announces the duration, shows the aura,
     * spawns the fish and applies the two effects, all using the same tick count.
     */
    private static void activateRedStance(Player player) {
        if (!(player.level() instanceof ServerLevel level))
            return;

        // Red stance animation
        PlayerAnimationUtils.playAnimation(player, "enten_red_stance", true);

        CompoundTag nbt = player.getPersistentData();

        // Get configurable stance duration from gamerule (default is 60 ticks)
        int stanceDuration = level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_ENTEN_AKA_STANCE_DURATION_TICKS);
        // Example: a gamerule of 0 or -5 yields 60 ticks, while 100 stays 100 and is announced as
        // "5.0s".
        if (stanceDuration <= 0) {
            stanceDuration = DEFAULT_STANCE_DURATION_TICKS;
        }

        // Set stance active
        nbt.putBoolean(RED_STANCE_ACTIVE_KEY, true);
        // The end is absolute game time, not a countdown, so nothing ticks it down; expiry is
        // noticed only when execute or isRedStanceActive compares it with the current game time.
        nbt.putLong(RED_STANCE_END_KEY, level.getGameTime() + stanceDuration);

        // Feedback message
        float durationSeconds = stanceDuration / 20.0f;
        player.sendSystemMessage(
                Component.literal("§cAka (Red) Stance activated! §6Ready to copy attacking ability for §7"
                        + String.format("%.1f", durationSeconds) + "s"));

        // Create red energy effect around player
        createStanceEffect(level, player);

        // Spawn the red fish beside the player (uses separate AkaFishEntity)
        EntityType<?> akaFishType = KagurabachiCraftModEntities.AKA_FISH.get();
        AkaFishEntity akaFish = (AkaFishEntity) akaFishType.create(level);
        // create can return null; the stance still goes ahead, but no fish UUID is stored, so
        // endRedStance has no fish to discard.
        if (akaFish != null) {
            akaFish.tame(player);

            // The fish sits 2 blocks out at 90 degrees past the player's yaw. Example: yaw 0 gives
            // angle pi/2, cos 0 and sin 1, so the fish lands at x+0, z+2, and its yaw is atan2(-1,
            // 0) in degrees (-90) minus 90, which is -180.
            double angle = Math.toRadians(player.getYRot() + 90);
            double radius = 2.0;
            // Example: a 1.8-tall player puts the fish 1.35 blocks above their feet.
            double heightOffset = player.getBbHeight() * 0.75;

            double fishX = player.getX() + Math.cos(angle) * radius;
            double fishY = player.getY() + heightOffset;
            double fishZ = player.getZ() + Math.sin(angle) * radius;

            akaFish.moveTo(fishX, fishY, fishZ, (float) Math.toDegrees(Mth.atan2(-Math.sin(angle), Math.cos(angle))) - 90,
                    0);
            // With AI and gravity off the fish stays where moveTo placed it, and invulnerability
            // keeps damage from removing it before endRedStance discards it.
            akaFish.setNoAi(true);
            akaFish.setSilent(true);
            akaFish.setInvulnerable(true);
            akaFish.setNoGravity(true);

            // Stores a marker, a despawn timer equal to the stance length, the owner's UUID and
            // the starting angle on the fish itself.
            akaFish.getPersistentData().putBoolean(SorceryNbtKeys.ENTEN_IS_AKA_ABILITY_FISH, true);
            akaFish.getPersistentData().putInt(SorceryNbtKeys.ENTEN_AKA_DESPAWN_TIMER, stanceDuration);
            akaFish.getPersistentData().putUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID, player.getUUID());
            akaFish.getPersistentData().putDouble(SorceryNbtKeys.ENTEN_AKA_CURRENT_ANGLE, angle);

            level.addFreshEntity(akaFish);
            // Saved on the player so endRedStance can look the fish up by UUID and discard it.
            nbt.putUUID(SorceryNbtKeys.ENTEN_AKA_FISH_UUID, akaFish.getUUID());
        }

        // Slow and protect the player while the stance is active
        player.addEffect(
                new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, stanceDuration, 1, false, true, true));
        // Amplifier 1 is level II for both effects; unlike the slowness above, the resistance is
        // created with its particles hidden, and both keep their icon.
        player.addEffect(
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, stanceDuration, 1, false, false, true));
    }

    /**
     * Discards the fish if it is still loaded, clears the stance flag and end tick, and strips
     * both effects. With successful false it also messages the player and plays the gray failure
     * effect; copyAbilityFromAttacker passes true to skip those.
     */
    public static void endRedStance(Player player, boolean successful) {
        CompoundTag nbt = player.getPersistentData();

        if (nbt.hasUUID(SorceryNbtKeys.ENTEN_AKA_FISH_UUID)) {
            if (player.level() instanceof ServerLevel serverLevel) {
                Entity fish = serverLevel.getEntity(nbt.getUUID(SorceryNbtKeys.ENTEN_AKA_FISH_UUID));
                if (fish != null) {
                    fish.discard();
                }
                // The UUID is dropped even when getEntity found nothing, for example because the
                // fish is in an unloaded chunk, so later calls never look for it again.
                nbt.remove(SorceryNbtKeys.ENTEN_AKA_FISH_UUID);
            }
        }

        nbt.remove(RED_STANCE_ACTIVE_KEY);
        nbt.remove(RED_STANCE_END_KEY);

        // Remove stance effects
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);

        if (!successful && player.level() instanceof ServerLevel level) {
            // Stance ended without copying
            player.sendSystemMessage(Component.literal("§cAka (Red) Stance ended - §7No ability attacks detected."));
            createFailureEffect(level, player);
        }
    }

    /**
     * Check if player has Red Stance active
     */
    public static boolean isRedStanceActive(Player player) {
        if (player == null)
            return false;

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(RED_STANCE_ACTIVE_KEY))
            return false;

        // Check if expired
        if (player.level() instanceof ServerLevel level) {
            long endTime = nbt.getLong(RED_STANCE_END_KEY);
            // The check uses >=, which matches execute, where remaining ticks must be above 0. At
            // exactly the end tick, both treat the stance as over, and this query ends it with the
            // failure message.
            if (level.getGameTime() >= endTime) {
                endRedStance(player, false);
                return false;
            }
        }

        // On the client the flag alone decides, because the expiry check above needs a
        // ServerLevel.
        return true;
    }

    /**
     * Copies the attacker's ability so the victim can use it through the Utility slot.
     */
    public static void copyAbilityFromAttacker(Player victim, LivingEntity attacker, String sorceryId,
            AbilitySlot slot,
            ActivationType activationType) {
        // Passes a null radial option, which the overload below treats as none, clearing any
        // stored option.
        copyAbilityFromAttacker(victim, attacker, sorceryId, slot, activationType, null);
    }

    /**
     * Radial-aware copy path (RADIAL_MENU abilities).
     */
    public static void copyAbilityFromAttacker(Player victim, LivingEntity attacker, String sorceryId,
            AbilitySlot slot,
            ActivationType activationType, String radialOptionId) {
        // Writes the copy, ends the stance as successful, syncs the HUD, plays the copy effect and
        // messages both sides; does nothing off the server.
        if (!(victim.level() instanceof ServerLevel level))
            return;

        CompoundTag nbt = victim.getPersistentData();

        // Slot and activation type are stored by enum name. checkClearCopiedAbility parses the
        // slot back with valueOf, so renaming an AbilitySlot constant invalidates stored copies.
        nbt.putString(COPIED_SORCERY_ID_KEY, sorceryId);
        nbt.putString(COPIED_ABILITY_SLOT_KEY, slot.name());
        nbt.putString(COPIED_ACTIVATION_TYPE_KEY, activationType.name());
        // Copied abilities expire after 400 ticks.
        nbt.putLong(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK, level.getGameTime() + 20L * 20L);
        // A null or blank option removes one left by an earlier copy, so a non-radial copy never
        // inherits it.
        if (radialOptionId != null && !radialOptionId.isBlank()) {
            nbt.putString(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID, radialOptionId);
        } else {
            nbt.remove(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID);
        }
        nbt.putBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY, true);
        nbt.putBoolean(SorceryNbtKeys.ENTEN_COPIED_ABILITY_ACTIVE, true);
        nbt.remove(SorceryNbtKeys.ENTEN_CLEAR_COPIED_ABILITY_AT);

        // Stop the stance duration (after successful copy)
        endRedStance(victim, true);
        if (victim instanceof ServerPlayer sp) {
            HudStateTracker.forceFullUpdate(sp.getUUID());
            // The 20 * 20 passed to the packet equals the 400-tick expiry stored above; keep the
            // two in step if either changes.
            UpdateEntenCopiedAbilityStatePacket.syncFromNbt(sp, 20 * 20);
        }

        createCopyEffect(level, victim, attacker);

        String slotDisplayName = getSlotDisplayName(slot);
        String activationTypeDisplay = getActivationTypeDisplay(activationType);
        victim.sendSystemMessage(Component
                .literal("§cAka (Red): §6Blocked and copied §e" + sorceryId + " " + slotDisplayName
                        + " §7(" + activationTypeDisplay + ")§6!"));
        victim.sendSystemMessage(Component.literal("§7Press Utility again to use the copied ability."));

        // Only a Player attacker gets this message; any other living attacker still gets the
        // particle line from createCopyEffect.
        if (attacker instanceof Player) {
            ((Player) attacker).sendSystemMessage(Component.literal("§c" + victim.getName().getString()
                    + " has copied your §6" + sorceryId + " " + slotDisplayName
                    + " §cwith Aka (Red)!"));
        }
    }

    /**
     * Clear the copied ability from the player
     */
    public static void clearCopiedAbility(Player player) {
        // Defaults to non-silent, so the "has been used" message is sent.
        clearCopiedAbility(player, false);
    }

    /**
     * Removes every copied-ability key plus the restore marker, then tells the client to clear its
     * copy state. Removing absent keys has no effect, so this can run on any partial or invalid
     * state.
     */
    public static void clearCopiedAbility(Player player, boolean silent) {
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(COPIED_SORCERY_ID_KEY);
        nbt.remove(COPIED_ABILITY_SLOT_KEY);
        nbt.remove(COPIED_ACTIVATION_TYPE_KEY);
        nbt.remove(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK);
        nbt.remove(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID);
        nbt.remove(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY);
        nbt.remove(SorceryNbtKeys.ENTEN_COPIED_ABILITY_ACTIVE);
        nbt.remove(SorceryNbtKeys.ENTEN_CLEAR_COPIED_ABILITY_AT);
        // Clear per-copy restore state.
        nbt.remove(SorceryNbtKeys.ENTEN_RESTORE_SORCERY_TO);
        if (player instanceof ServerPlayer sp) {
            HudStateTracker.forceFullUpdate(sp.getUUID());
            UpdateEntenCopiedAbilityStatePacket.clear(sp);
        }

        // The message needs both !silent and a server level, so client-side calls stay quiet.
        if (!silent && player.level() instanceof ServerLevel level) {
            player.sendSystemMessage(Component.literal("§cAka (Red): §7Copied ability has been used."));
        }
    }

    /**
     * On the server, clears the copy silently at the first failed check: all three keys present,
     * an expiry recorded and not yet reached, the sorcery registered, the slot name parseable, and
     * that sorcery still having an ability in the slot. With no copy held the first check fails,
     * so the clear and its HUD packet still run.
     */
    public static void checkClearCopiedAbility(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();

        if (!nbt.contains(COPIED_SORCERY_ID_KEY) || !nbt.contains(COPIED_ABILITY_SLOT_KEY)
                || !nbt.contains(COPIED_ACTIVATION_TYPE_KEY)) {
            clearCopiedAbility(player, true);
            return;
        }

        // Validate expiry/state so copied abilities cannot survive longer than intended.
        if (!nbt.contains(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK)) {
            clearCopiedAbility(player, true);
            return;
        }
        long now = player.level().getGameTime();
        // Example: a copy made at game time 1000 expires at 1400 and is cleared by any check at or
        // after tick 1400.
        if (now >= nbt.getLong(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK)) {
            clearCopiedAbility(player, true);
            return;
        }

        String copiedSorceryId = nbt.getString(COPIED_SORCERY_ID_KEY);
        AbstractSorcery copiedSorcery = SorceryRegistry.getAbstractSorcery(copiedSorceryId).orElse(null);
        if (copiedSorcery == null) {
            clearCopiedAbility(player, true);
            return;
        }

        AbilitySlot copiedSlot;
        try {
            // valueOf throws on a name that matches no AbilitySlot constant; that case is treated
            // as an invalid copy, not an error.
            copiedSlot = AbilitySlot.valueOf(nbt.getString(COPIED_ABILITY_SLOT_KEY));
        } catch (IllegalArgumentException ex) {
            clearCopiedAbility(player, true);
            return;
        }

        if (copiedSorcery.getAbility(copiedSlot).isEmpty()) {
            clearCopiedAbility(player, true);
            return;
        }

        // Set again after validation, so both flags are true whenever a copy survives this check.
        nbt.putBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY, true);
        nbt.putBoolean(SorceryNbtKeys.ENTEN_COPIED_ABILITY_ACTIVE, true);
    }

    private static String getSlotDisplayName(AbilitySlot slot) {
        // An exhaustive switch expression with no default: adding an AbilitySlot constant stops
        // compilation here until it gets a label.
        return switch (slot) {
            case PRIMARY -> "Primary";
            case SECONDARY -> "Secondary";
            case UTILITY -> "Utility";
            case SPECIAL -> "Special";
            case SUPPORTIVE_1 -> "Supportive 1";
            case SUPPORTIVE_2 -> "Supportive 2";
        };
    }

    private static String getActivationTypeDisplay(ActivationType type) {
        // Same exhaustive form as getSlotDisplayName; the label appears in parentheses in the copy
        // message.
        return switch (type) {
            case CLICK -> "Instant";
            case CHARGE -> "Charge";
            case DYNAMIC_CHARGE -> "Dynamic Charge";
            case CHANNEL -> "Channel";
            case TOGGLE -> "Toggle";
            case SELECTOR -> "Selector";
            case TIMED_ACTIVATION -> "Timed";
            case HOLD_ACTIVATION -> "Hold";
            case TAP_OR_CHARGE -> "Tap/Charge";
            case TAP_OR_CHANNEL -> "Tap/Channel";
            case RADIAL_MENU -> "Radial Menu";
            case CHARGES_BASED -> "Charges";
        };
    }

    // ===========================================================
    // =========================VFX===============================
    // ===========================================================

    private static void createStanceEffect(ServerLevel level, Player player) {
        // Red energy aura around player
        for (int i = 0; i < 360; i += 10) {
            // Angles 0 to 350 in 10-degree steps give 36 red dust particles on a 2-block ring,
            // half a block above the feet.
            double angle = Math.toRadians(i);
            double radius = 2.0;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + 0.5;

            level.sendParticles(
                    new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f),
                    x, y, z, 1, 0.0, 0.1, 0.0, 0.05);
        }

        // Energy particles around and above the player
        for (int i = 0; i < 20; i++) {
            // 20 particles at random points within 1.5 blocks horizontally, between 1 block and 1
            // plus body height above the feet, with a slight downward spread.
            double angle = Math.random() * 2 * Math.PI;
            double radius = Math.random() * 1.5;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + Math.random() * player.getBbHeight() + 1.0;

            level.sendParticles(
                    new DustParticleOptions(new Vector3f(0.8f, 0.0f, 0.2f), 1.2f),
                    x, y, z, 1, 0.0, -0.05, 0.0, 0.02);
        }

        // Sound effects
        level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8f,
                1.2f);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 0.6f, 0.8f);
    }

    /**
     * Centred on the victim: 50 red dust particles 1 to 3 blocks out, a particle line to the
     * attacker when one is given, and two sounds.
     */
    private static void createCopyEffect(ServerLevel level, Player victim, LivingEntity attacker) {
        // Bright red flash around victim
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = 1.0 + Math.random() * 2.0;
            double x = victim.getX() + Math.cos(angle) * radius;
            double z = victim.getZ() + Math.sin(angle) * radius;
            double y = victim.getY() + Math.random() * victim.getBbHeight() + 0.5;

            level.sendParticles(
                    new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f),
                    x, y, z, 1, 0.0, 0.0, 0.0, 0.1);
        }

        // Connection line between victim and attacker
        if (attacker != null) {
            double distance = victim.distanceTo(attacker);
            // Three particles per block of distance, plus one at the endpoint. Example: 4 blocks
            // gives 12, so i runs 0 to 12 and 13 spores go from victim to attacker.
            int particleCount = (int) (distance * 3);
            for (int i = 0; i <= particleCount; i++) {
                double progress = (double) i / particleCount;
                double x = victim.getX() + (attacker.getX() - victim.getX()) * progress;
                // Height runs between the mid-heights of both bounding boxes, so the line joins
                // the two bodies rather than their feet.
                double y = (victim.getY() + victim.getBbHeight() / 2.0F) +
                        ((attacker.getY() + attacker.getBbHeight() / 2.0F) - (victim.getY() + victim.getBbHeight() / 2.0F))
                                * progress;
                double z = victim.getZ() + (attacker.getZ() - victim.getZ()) * progress;

                level.sendParticles(ParticleTypes.CRIMSON_SPORE, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // Sound effects
        level.playSound(null, victim.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f,
                0.8f);
        level.playSound(null, victim.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS,
                0.8f, 1.5f);
    }

    /**
     * Gray counterpart of the copy flash; in this class only endRedStance calls it, when a stance
     * ends without a copy.
     */
    private static void createFailureEffect(ServerLevel level, Player player) {
        // Gray dust particles
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = 1.0 + Math.random() * 1.5;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + Math.random() * player.getBbHeight();

            level.sendParticles(
                    new DustParticleOptions(new Vector3f(0.5f, 0.5f, 0.5f), 1.0f),
                    x, y, z, 1, 0.0, 0.0, 0.0, 0.05);
        }

        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.5f, 0.5f);
    }

    private static void createActivationEffect(ServerLevel level, Player player) {
        // Radiating energy from player
        for (int i = 0; i < 30; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = Math.random() * 2.0;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + Math.random() * player.getBbHeight() + 1.0;

            level.sendParticles(
                    new DustParticleOptions(new Vector3f(1.0f, 0.2f, 0.0f), 1.5f),
                    x, y, z, 1, 0.0, 0.1, 0.0, 0.15);
        }

        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.5f);
    }
}
