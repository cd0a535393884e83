/*
 * Runs every sorcery's abilities: each slot holds one ability, and a state machine turns key
 * presses, key releases and server ticks into calls to that ability's action, based on its
 * activation type. All per-player state lives in the player's persistent NBT, under keys built
 * from this sorcery's id and the slot. The charging, channeling, holding, toggle, timed, radial
 * and cooldown entries that triggerAbility writes are read back by onTick(player) and by the HUD
 * getters. Presses and releases enter through triggerAbility, which refuses a PRESS when
 * isAbilityUsable fails. onTick(player) then applies per-tick costs, timeouts, automatic releases
 * and timed endings, and in combat mode sends one HUD packet per slot every five ticks. Costs and
 * cooldowns go through canAfford, isOffCooldown, consumeSE and setCooldown; tryUse combines them
 * for one-shot use.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.ArrayList;
import java.util.Optional;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.network.client.RadialMenuDataPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateSorceryHudPacket;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Most of the state machine (triggerAbility, isAbilityUsable, interruptAbility, the ready-time
 * getters) reads the static map through getAbility(slot). onTick(player) and the activation type
 * sent to the HUD use getAbilityForPlayer instead. Overriding only getAbilityForPlayer therefore
 * changes what ticks and what is displayed, but not how presses are dispatched or gated.
 */
public abstract class AbstractSorcery implements ISorcery {
    /**
     * Holds at most one ability per slot, because the key comes from the ability's own slot. A
     * second registerAbility for the same slot replaces the earlier entry.
     */
    protected final java.util.Map<AbilitySlot, Ability> abilities = new java.util.EnumMap<>(AbilitySlot.class);
    /**
     * Default length, in game ticks, of the window in which a TAP_OR_CHARGE slot shows its tap
     * cooldown on the HUD instead of its charge cooldown. At the normal 20 ticks per second this
     * is two seconds.
     */
    protected static final int HUD_TAP_COOLDOWN_PREVIEW_TICKS = 40;
    private final String id;
    private SorceryHudInfo hudInfo;
    private SorceryGuiInfo guiInfo;

    /**
     * The three abstract hooks run from this constructor. In Java that is before any subclass
     * field initializer or constructor body, so they must not depend on subclass fields being set
     * yet. defineAbilities must come first because the HUD defaults below look up which slots are
     * registered.
     */
    public AbstractSorcery(String id) {
        this.id = id;
        defineAbilities();
        // Apply defaults for missing HUD info
        SorceryHudInfo rawHudInfo = createHudInfo();

        // The registered-slot test is passed as a predicate, so the resolver sees exactly the
        // slots that defineAbilities filled. The result is stored once and returned unchanged by
        // getHudInfo.
        hudInfo = SorceryIconResolver.applyDefaults(id, rawHudInfo, abilities::containsKey);

        // Apply defaults for missing GUI info
        SorceryGuiInfo rawGuiInfo = createGuiInfo();
        // The GUI defaults get only the id and the raw info, not the slot predicate.
        guiInfo = SorceryIconResolver.applyDefaults(id, rawGuiInfo);
    }

    // initializes static abilities (can be overridden if it dynamically creates abilities)
    protected abstract void defineAbilities();

    /**
     * The returned value is resolved against defaults before it is stored, so it may leave entries
     * unset.
     */
    protected abstract SorceryHudInfo createHudInfo();

    protected abstract SorceryGuiInfo createGuiInfo();

    /**
     * The slot comes from the ability itself, not from the caller, so an ability cannot be
     * registered under a slot other than its own.
     */
    protected void registerAbility(Ability ability) {
        abilities.put(ability.slot(), ability);
    }

    @Override
    public java.util.Optional<Ability> getAbility(AbilitySlot slot) {
        // Empty when no ability is registered for the slot. Callers treat that as not usable
        // (isAbilityUsable) or as nothing to do (triggerAbility, interruptAbility).
        return java.util.Optional.ofNullable(abilities.get(slot));
    }

    // player version of getting ability (for sorceries that require player-dependent ability definitions)
    @Override
    public java.util.Optional<Ability> getAbility(Player player, AbilitySlot slot) {
        return getAbilityForPlayer(player, slot);
    }

    /**
     * The default ignores the player and reads the static map. Subclasses can override it to give
     * different players different abilities in the same slot.
     */
    protected java.util.Optional<Ability> getAbilityForPlayer(Player player, AbilitySlot slot) {
        return getAbility(slot); // default: use static registry
    }

    public void onPress(Player player, AbilitySlot slot) {
        triggerAbility(player, slot, Ability.ActivationPhase.PRESS);
    }

    public void onRelease(Player player, AbilitySlot slot) {
        triggerAbility(player, slot, Ability.ActivationPhase.RELEASE);
    }

    /**
     * Clears the in-progress flags of a charge, channel or hold without running RELEASE, so the
     * interruption itself takes no SE and sets no cooldown. Click, toggle, timed, charges-based,
     * selector and radial abilities are left untouched. onAbilityInterrupted runs only after the
     * flags are gone, so any state check inside it sees the slot as idle.
     */
    public void interruptAbility(Player player, AbilitySlot slot) {
        getAbility(slot).ifPresent(ability -> {
            if (!isInterruptibleActivation(ability.activationType())) return;
            clearInterruptedState(player, slot, ability.activationType());
            onAbilityInterrupted(player, slot);
        });
    }

    /**
     * Only reports whether the slot's activation type is interruptible. It does not check whether
     * the ability is actually mid-charge or mid-channel; isAbilityRuntimeActiveForPlayer answers
     * that.
     */
    public boolean isAbilityInterruptibleByDamage(Player player, AbilitySlot slot) {
        return getAbility(slot)
                .map(ability -> isInterruptibleActivation(ability.activationType()))
                .orElse(false);
    }

    public void onTick(Player player, AbilitySlot slot) {
        triggerAbility(player, slot, Ability.ActivationPhase.TICK);
    }

    // ---------------NBT-based Activation Logic---------------

    public int getMaxChargeTime(AbilitySlot slot) {
        // Zero means no maximum. getChannelEndTick then reports 0 rather than an end tick, and the
        // HUD packet carries 0 as the maximum.
        return 0;
    }

    public int getMaxChargeTime(Player player, AbilitySlot slot) {
        return getMaxChargeTime(slot);
    }

    /** Ticks of a dynamic charge that pay its per-tick cost; holding longer costs nothing. No limit by default. */
    public long getChargeDrainTicks(Player player, AbilitySlot slot) {
        return Long.MAX_VALUE;
    }

    public int getMaxTimedDuration(AbilitySlot slot) {
        // With the default of 0, a TIMED_ACTIVATION ability ends on the first combat-mode onTick
        // after its press, because the current tick is already at or past start + 0.
        return 0;
    }

    public int getMaxTimedDuration(Player player, AbilitySlot slot) {
        return getMaxTimedDuration(slot);
    }

    // player version (for dynamic charges)
    public int getMaxCharges(Player player, AbilitySlot slot) {
        // Delegates to the slot-only overload, whose default here is 0. getNextChargeRestoreTick
        // calls that overload directly, not this one.
        return getMaxCharges(slot);
    }

    // checks if ability can be used (no cooldown, enough SE/toggles, etc.)
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // The checks run in a fixed order: slot permission, the webbed flag, the stolen-sorcery
        // window, ability presence, adaptation disabling, and then type-specific cost and cooldown
        // rules. The first two block even a player inside a stolen-sorcery window, because they
        // come before that bypass.
        if (!PlayerActionFlags.isSorcerySlotAllowed(player, slot)) {
            return false;
        }
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
            return false;
        }

        // Check if a stolen sorcery is currently active
        CompoundTag nbt = player.getPersistentData();
        // Both keys must be present. While the stored end tick is still in the future, this
        // returns true before the ability-presence, adaptation, cost and cooldown checks run. Once
        // the window has expired, control falls through to the normal checks.
        if (nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_ID) && nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK)) {
            long stolenEndTime = nbt.getLong(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK);
            if (player.level().getGameTime() < stolenEndTime) {
                return true; // Stolen sorcery is still active, bypass all checks
            }
        }

        java.util.Optional<Ability> ability = getAbility(slot);
        if (ability.isEmpty()) {
            return false;
        }

        // Check Adaptation Phenomenon technique disabling
        if (AdaptationPhenomenonTracker.isTechniqueDisabled(player, getId(), slot, player.level().getGameTime())) {
            return false;
        }

        Ability ab = ability.get();

        // Special handling for TAP_OR_CHARGE
        if (ab.activationType() == ActivationType.TAP_OR_CHARGE) {
            // Check independent cooldowns for tap and charge
            long currentTime = player.level().getGameTime();
            // A missing NBT long reads as 0, so a slot that was never used counts as ready. Tap
            // and charge keep separate ready ticks, and the general cooldown key is not consulted
            // for this type.
            boolean tapReady = currentTime >= nbt.getLong(getTapCooldownKey(slot));
            boolean chargeReady = currentTime >= nbt.getLong(getChargeCooldownKey(slot));

            // Check cost for charge
            if (!canAfford(player, ab, true)) {
                return false;
            }

            // Ability is usable if either tap or charge is ready
            return tapReady || chargeReady;
        }

        // Special handling for TAP_OR_CHANNEL
        if (ab.activationType() == ActivationType.TAP_OR_CHANNEL) {
            // Check independent cooldowns for tap and channel
            long currentTime = player.level().getGameTime();
            // TAP_OR_CHANNEL reads its own pair of keys, not the TAP_OR_CHARGE pair.
            // triggerAbility writes these two on release.
            boolean tapReady = currentTime >= nbt.getLong(getChannelTapCooldownKey(slot));
            boolean channelReady = currentTime >= nbt.getLong(getChannelChannelCooldownKey(slot));

            // Check cost for channel
            if (!canAfford(player, ab, true)) {
                return false;
            }

            // Ability is usable if either tap or channel is ready
            return tapReady || channelReady;
        }

        // A toggle that is on can always be switched off, whatever its cost or cooldown (see the
        // TOGGLE case in triggerAbility).
        if (isToggled(player, slot)) {
            // This early return sits after the cost test only for the dual types above. For a
            // plain TOGGLE that is on, cost and cooldown are never examined, matching
            // triggerAbility, which lets an active toggle switch off regardless.
            return true;
        }

        // Both checks are silent because this method also feeds the HUD every five ticks. The chat
        // messages come from tryUse and the explicit non-silent calls in triggerAbility.
        if (!canAfford(player, ab, true)) {
            return false;
        }

        if (!isOffCooldown(player, ab, true)) {
            return false;
        }

        return true;
    }

    // triggers an ability based on its activation type and current state
    public void triggerAbility(Player player, AbilitySlot slot, Ability.ActivationPhase phase) {
        // Check if the ability is usable before proceeding with press actions
        if (phase == Ability.ActivationPhase.PRESS && !isAbilityUsable(player, slot)) {
            // Only PRESS is gated here. RELEASE and TICK reach the switch below unchecked, and
            // each branch relies on its own state flag to ignore a release that never started.
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
            return;
        }

        if (phase == Ability.ActivationPhase.PRESS) {
            // These records are written after the usability check but before the type-specific
            // branch runs. They therefore appear even when that branch then declines to act, for
            // example a CHARGES_BASED press with no charges left.
            player.getPersistentData().putString("kbc_last_used_ability_slot", slot.name());
            player.getPersistentData().putLong("kbc_last_used_ability_tick", player.level().getGameTime());
            player.getPersistentData().putString("kbc_last_used_sorcery_id", getId());
            // Clear old radial selection marker before this execution attempt.
            player.getPersistentData().remove("kbc_last_used_radial_option_id");
        }

        getAbility(slot).ifPresent(ability -> {
            switch (ability.activationType()) {
                case CLICK:
                    // tryUse does everything for a click: it checks cost and cooldown with
                    // messages, sets the cooldown, takes SE, counts the use and executes PRESS.
                    if (phase == Ability.ActivationPhase.PRESS) tryUse(player, ability);
                    break;

                case CHARGE:
                case SELECTOR:
                    // PRESS only marks the charge and stores its start tick; no SE is taken yet.
                    // While charging, onTick takes the cost every tick when it is above zero.
                    // RELEASE takes it once more and sets the cooldown, unless the action asked to
                    // skip that. SELECTOR shares this whole path.
                    String isChargingKey = getIsChargingKey(slot);
                    if (phase == Ability.ActivationPhase.PRESS) {
                        // Only start charging if the ability is not on cooldown
                        if (isOffCooldown(player, ability, true)) {
                            player.getPersistentData().putBoolean(isChargingKey, true);
                            player.getPersistentData().putLong(getChargeStartTickKey(slot), player.level().getGameTime());
                            ability.action().execute(player, phase, null);
                        }
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        if (player.getPersistentData().getBoolean(isChargingKey)) {
                            // The skip flag is cleared before RELEASE executes, so only a flag the
                            // action sets during this release can suppress the cost and cooldown
                            // below.
                            player.getPersistentData().remove(getChargeSkipCooldownKey(slot));
                            ability.action().execute(player, Ability.ActivationPhase.RELEASE, null);
                            boolean skipCooldown = player.getPersistentData().getBoolean(getChargeSkipCooldownKey(slot));
                            // On release, SE is taken and the cooldown is set only if the player
                            // can afford the cost and the cooldown has elapsed. If SE is short,
                            // the action has already run without payment. The cooldown check is
                            // silent: an action that set its own cooldown has just been used.
                            if (!skipCooldown && canAfford(player, ability, false) && isOffCooldown(player, ability, true)) {
                                consumeSE(player, ability.cost());
                                setCooldown(player, ability);
                            }
                            // All three keys are removed whether or not cost was taken, so the
                            // next PRESS starts from a clean state. The same three keys are
                            // cleared by interruptAbility.
                            player.getPersistentData().remove(isChargingKey);
                            player.getPersistentData().remove(getChargeStartTickKey(slot));
                            player.getPersistentData().remove(getChargeSkipCooldownKey(slot));
                        }
                    }
                    break;

                case DYNAMIC_CHARGE:
                    String isDynamicChargingKey = getIsChargingKey(slot);
                    if (phase == Ability.ActivationPhase.PRESS) {
                        // Same start as CHARGE. The cooldown check is silent, so a press during
                        // cooldown does nothing and shows no message.
                        if (isOffCooldown(player, ability, true)) {
                            player.getPersistentData().putBoolean(isDynamicChargingKey, true);
                            player.getPersistentData().putLong(getChargeStartTickKey(slot), player.level().getGameTime());
                            ability.action().execute(player, phase, null);
                        }
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        // Unlike CHARGE, this release takes no SE and sets no cooldown. Any cost
                        // is paid per tick in onTick, and only while the charge is within
                        // getChargeDrainTicks.
                        if (player.getPersistentData().getBoolean(isDynamicChargingKey)) {
                            // The charging flag is removed before RELEASE executes and the start
                            // tick after it, so the action can still measure the charge length.
                            player.getPersistentData().remove(isDynamicChargingKey);
                            ability.action().execute(player, phase, null);
                            player.getPersistentData().remove(getChargeStartTickKey(slot));
                        }
                    }
                    break;

                case CHANNEL:
                    String isChannelingKey = getIsChannelingKey(slot);
                    String channelStartKey = getChannelStartTickKey(slot);

                    if (phase == Ability.ActivationPhase.PRESS) {
                        // For CHANNEL, tryUse takes the SE and executes PRESS but sets no
                        // cooldown, because CHANNEL is excluded there. The channel flag is set
                        // only when that succeeds, so a failed press leaves nothing for onTick to
                        // drain.
                        if (tryUse(player, ability)) {
                            player.getPersistentData().putBoolean(isChannelingKey, true);
                            player.getPersistentData().putLong(channelStartKey, player.level().getGameTime());
                        }
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        if (player.getPersistentData().getBoolean(isChannelingKey)) {
                            player.getPersistentData().remove(isChannelingKey);
                            player.getPersistentData().remove(channelStartKey);
                            // The cooldown is written before RELEASE executes, so during RELEASE
                            // the slot already reads as cooling down. This branch also runs when
                            // onTick forces a release because SE ran out.
                            setCooldown(player, ability);
                            ability.action().execute(player, phase, null);
                        }
                    }
                    break;

                case HOLD_ACTIVATION:
                    String isHoldingKey = getIsHoldingKey(slot);
                    if (phase == Ability.ActivationPhase.PRESS) {
                        // No cost or cooldown is applied on press. It is all settled on release
                        // through tryUse, so a hold that is interrupted or never released costs
                        // nothing.
                        if (isAbilityUsable(player, slot)) {
                            player.getPersistentData().putBoolean(isHoldingKey, true);
                            ability.action().execute(player, phase, null);
                        }
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        if (player.getPersistentData().getBoolean(isHoldingKey)) {
                            // The hold flag is cleared before tryUse. A failed tryUse (short of SE
                            // or still cooling down, each with a message) therefore still ends the
                            // hold, and RELEASE does not run.
                            player.getPersistentData().remove(isHoldingKey);
                            // Only trigger if tryUse succeeds; the start step (PRESS) is not run again
                            if (tryUse(player, ability, false)) {
                                ability.action().execute(player, phase, null);
                            }
                        }
                    }
                    break;

                case TAP_OR_CHARGE:
                    String tapOrChargeKey = getIsChargingKey(slot);
                    if (phase == Ability.ActivationPhase.PRESS) {
                        // This class sets neither the tap nor the charge cooldown key for this
                        // type, and takes no SE. The action receives PRESS, then TICK from both
                        // this method and onTick while the flag is set, then RELEASE.
                        if (isAbilityUsable(player, slot)) {
                            player.getPersistentData().putBoolean(tapOrChargeKey, true);
                            player.getPersistentData().putLong(getChargeStartTickKey(slot), player.level().getGameTime());
                            ability.action().execute(player, phase, null);
                        }
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        if (player.getPersistentData().getBoolean(tapOrChargeKey)) {
                            // RELEASE executes before the flag and start tick are removed, so the
                            // action can still read both and measure how long the button was held.
                            ability.action().execute(player, phase, null);
                            player.getPersistentData().remove(tapOrChargeKey);
                            player.getPersistentData().remove(getChargeStartTickKey(slot));
                        }
                    } else if (phase == Ability.ActivationPhase.TICK) {
                        if (player.getPersistentData().getBoolean(tapOrChargeKey)) {
                            ability.action().execute(player, phase, null);
                        }
                    }
                    break;

                case TAP_OR_CHANNEL:
                    String tapOrChannelKey = getIsChannelingKey(slot);
                    String tapOrChannelStartKey = getChannelStartTickKey(slot);

                    if (phase == Ability.ActivationPhase.PRESS) {
                        // Cooldowns are rechecked directly because this branch also uses their
                        // values. The cost is then checked with a message and paid once up front,
                        // before any per-tick drain in onTick.
                        long currentTime = player.level().getGameTime();
                        long tapCooldownTime = player.getPersistentData().getLong(getChannelTapCooldownKey(slot));
                        long channelCooldownTime = player.getPersistentData().getLong(getChannelChannelCooldownKey(slot));

                        boolean tapReady = currentTime >= tapCooldownTime;
                        boolean channelReady = currentTime >= channelCooldownTime;
                        if (!tapReady && !channelReady) {
                            // In an old-style switch, break leaves the switch, so a press with
                            // both cooldowns running, or without enough SE, sets no flags.
                            break;
                        }

                        if (!canAfford(player, ability, false)) {
                            break;
                        }

                        consumeSE(player, ability.cost());
                        player.getPersistentData().putBoolean(tapOrChannelKey, true);
                        player.getPersistentData().putLong(tapOrChannelStartKey, currentTime);
                        ability.action().execute(player, phase, null);
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        if (player.getPersistentData().getBoolean(tapOrChannelKey)) {
                            long startTime = player.getPersistentData().getLong(tapOrChannelStartKey);
                            // Held time is measured in game ticks from the stored press tick.
                            // Example: a press at tick 1000 released at 1007 gives 7.
                            long heldTime = player.level().getGameTime() - startTime;

                            ability.action().execute(player, phase, null);

                            // Set appropriate cooldown based on hold time
                            if (heldTime < 10) { // Tap (< 0.5 seconds)
                                player.getPersistentData().putLong(getChannelTapCooldownKey(slot), player.level().getGameTime() + 120); // 6 seconds
                            } else { // Channel
                                player.getPersistentData().putLong(getChannelChannelCooldownKey(slot), player.level().getGameTime() + 240); // 12 seconds
                            }

                            player.getPersistentData().remove(tapOrChannelKey);
                            player.getPersistentData().remove(tapOrChannelStartKey);
                        }
                    }
                    break;

                case CHARGES_BASED:
                    if (phase == Ability.ActivationPhase.PRESS) {
                        // A charge is spent and the restore timer restarted from this tick before
                        // the action executes. No SE is taken and no cooldown is set here. With 0
                        // charges the press passes isAbilityUsable but does nothing.
                        int currentCharges = getCharges(player, slot);
                        if (currentCharges > 0 && isAbilityUsable(player, slot)) {
                            setCharges(player, slot, currentCharges - 1);
                            player.getPersistentData().putLong(getChargesRestoreTickKey(slot), player.level().getGameTime());
                            ability.action().execute(player, phase, null);
                        }
                    }
                    break;

                case TIMED_ACTIVATION:
                    String isTimedActiveKey = getIsTimedActiveKey(slot);
                    String timedStartKey = getTimedStartTickKey(slot);

                    if (phase == Ability.ActivationPhase.PRESS) {
                        // The active flag blocks a second activation while one is running. tryUse
                        // is called without PRESS, takes SE and sets no cooldown for this type.
                        // PRESS is executed here only after the flag and start tick are stored,
                        // and onTick sets the cooldown when the duration ends.
                        if (!player.getPersistentData().getBoolean(isTimedActiveKey) && tryUse(player, ability, false)) {
                            player.getPersistentData().putBoolean(isTimedActiveKey, true);
                            player.getPersistentData().putLong(timedStartKey, player.level().getGameTime());
                            ability.action().execute(player, phase, null);
                        }
                    }
                    // No RELEASE or TICK for TIMED_ACTIVATION - handled in onTick
                    break;

                case TOGGLE:
                    if (phase == Ability.ActivationPhase.PRESS) {
                        String toggleKey = getToggleKey(slot);
                        boolean isToggled = player.getPersistentData().getBoolean(toggleKey);
                        // allow toggling off even if on cooldown, but check cooldown when toggling on
                        boolean allowToggle = isToggled || isOffCooldown(player, ability, false);

                        if (allowToggle) {
                            // The flag is flipped before the action executes, so the action reads
                            // the new state. Example: off → on writes true, then PRESS runs.
                            player.getPersistentData().putBoolean(toggleKey, !isToggled);
                            if (!isToggled) {
                                // toggling on: set cooldown
                                setCooldown(player, ability);
                            }
                            // always execute the ability to allow the toggle action to handle both on and off
                            ability.action().execute(player, phase, null);
                            // track usage
                            net.mcreator.kagurabachicraft.combat.stats.AbilityUsageTracker.incrementUsage(player, getId(), slot.name());
                        }
                    }
                    break;

                case RADIAL_MENU:
                {
                    String radialMenuOpenKey = net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys.radialMenuOpen(slot);
                    String radialMenuSelectionKey = net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys.radialMenuSelection(slot);
                    String radialMenuSelectionMadeKey = net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys.radialMenuSelectionMade(slot);
                    String radialMenuArmedKey = net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys.radialMenuArmed(slot);

                    if (phase == Ability.ActivationPhase.PRESS) {
                        // Arming clears any earlier selection and resets the selection-made flag,
                        // so a release can only act on a choice made after this press.
                        if (isAbilityUsable(player, slot)) {
                            // Arm the ability; menu opening is requested separately via requestOpenRadialMenu.
                            player.getPersistentData().putBoolean(radialMenuArmedKey, true);
                            player.getPersistentData().remove(radialMenuSelectionKey);
                            player.getPersistentData().putBoolean(radialMenuSelectionMadeKey, false);
                        }
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        boolean wasArmed = player.getPersistentData().getBoolean(radialMenuArmedKey);
                        player.getPersistentData().remove(radialMenuArmedKey);

                        boolean wasMenuOpen = player.getPersistentData().getBoolean(radialMenuOpenKey);

                        // Quick-cast mode: released before the menu opened, execute with last/default option.
                        if (!wasMenuOpen && wasArmed && isAbilityUsable(player, slot)) {
                            String quickSelection = resolveRadialQuickSelection(player, slot);
                            // tryUse executes PRESS with a null choice first, so the action
                            // receives PRESS and then RELEASE with the option id. A null or blank
                            // option skips both, and no cost is taken.
                            if (quickSelection != null && !quickSelection.isBlank() && tryUse(player, ability)) {
                                ability.action().execute(player, phase, quickSelection);
                                rememberRadialSelection(player, slot, quickSelection);
                                player.getPersistentData().putString("kbc_last_used_radial_option_id", quickSelection);
                            }
                        }

                        // When the menu was open, the open and selection-made flags are always
                        // cleared, whether or not anything was picked.
                        if (wasMenuOpen) {
                            boolean selectionMade = player.getPersistentData().getBoolean(radialMenuSelectionMadeKey);
                            player.getPersistentData().remove(radialMenuOpenKey);
                            player.getPersistentData().remove(radialMenuSelectionMadeKey);

                            // Closing without a choice discards any stored selection, so a
                            // leftover value cannot be used by a later release.
                            if (!selectionMade) {
                                player.getPersistentData().remove(radialMenuSelectionKey);
                            }

                            // Trigger ability if user selected something. If no option chosen, method exits without execution.
                            if (selectionMade) {
                                String selectedOptionId = player.getPersistentData().getString(radialMenuSelectionKey);
                                // Clear selection after reading it
                                player.getPersistentData().remove(radialMenuSelectionKey);

                                // The option is remembered only after tryUse succeeds, so a
                                // release that fails on cost or cooldown does not replace the
                                // quick-cast default.
                                if (tryUse(player, ability)) {
                                    ability.action().execute(player, phase, selectedOptionId);
                                    rememberRadialSelection(player, slot, selectedOptionId);
                                    player.getPersistentData().putString("kbc_last_used_radial_option_id", selectedOptionId);
                                }
                            }
                        }
                    }
                }
                break;

            }
        });
    }

    protected boolean isInterruptibleActivation(ActivationType activationType) {
        return switch (activationType) {
            // These are the types that keep an in-progress flag between press and release. Every
            // other type finishes within a single call or uses a flag this interruption does not
            // manage.
            case CHARGE, DYNAMIC_CHARGE, CHANNEL, HOLD_ACTIVATION, TAP_OR_CHARGE, TAP_OR_CHANNEL -> true;
            default -> false;
        };
    }

    private void clearInterruptedState(Player player, AbilitySlot slot, ActivationType activationType) {
        CompoundTag nbt = player.getPersistentData();
        switch (activationType) {
            // These are the same keys that a normal CHARGE release removes. Clearing them makes
            // onTick stop draining or ticking the slot and makes the HUD flag read false.
            case CHARGE, DYNAMIC_CHARGE, TAP_OR_CHARGE -> {
                nbt.remove(getIsChargingKey(slot));
                nbt.remove(getChargeStartTickKey(slot));
                nbt.remove(getChargeSkipCooldownKey(slot));
            }
            // Both channel types share the same flag and start key, so one removal covers both.
            case CHANNEL, TAP_OR_CHANNEL -> {
                nbt.remove(getIsChannelingKey(slot));
                nbt.remove(getChannelStartTickKey(slot));
            }
            case HOLD_ACTIVATION -> nbt.remove(getIsHoldingKey(slot));
            default -> {
            }
        }
    }

    /**
     * Opens the radial menu for a slot that was armed by a PRESS. Each guard below silently
     * returns, so duplicate or stray requests have no effect.
     */
    public void requestOpenRadialMenu(Player player, AbilitySlot slot) {
        if (player == null || slot == null) {
            return;
        }

        // Reads the static map directly, so a per-player ability override does not make this slot
        // eligible.
        Ability ability = abilities.get(slot);
        if (ability == null || ability.activationType() != ActivationType.RADIAL_MENU) {
            return;
        }

        // Only a slot armed by a successful PRESS may open. RELEASE removes the armed flag, so a
        // request arriving after release is ignored.
        if (!player.getPersistentData().getBoolean(SorceryNbtKeys.radialMenuArmed(slot))) {
            return;
        }

        // Skips a second request while the menu is already open, which keeps an existing selection
        // from being wiped.
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.radialMenuOpen(slot))) {
            return;
        }

        if (!isAbilityUsable(player, slot)) {
            return;
        }

        // The menu starts with no selection and the selection-made flag false. The release branch
        // in triggerAbility reads these to decide between executing and doing nothing.
        player.getPersistentData().putBoolean(SorceryNbtKeys.radialMenuOpen(slot), true);
        player.getPersistentData().remove(SorceryNbtKeys.radialMenuSelection(slot));
        player.getPersistentData().putBoolean(SorceryNbtKeys.radialMenuSelectionMade(slot), false);

        // The packet is built after the NBT state is set.
        sendRadialMenuDataToClient(player, slot);
    }

    @Nullable
    protected String resolveRadialDefaultSelection(Player player, AbilitySlot slot) {
        // The default of null means quick cast does nothing for a sorcery with no remembered
        // option, unless a subclass supplies one.
        return null;
    }

    @Nullable
    protected String resolveRadialQuickSelection(Player player, AbilitySlot slot) {
        // The last selection is stored per sorcery id and slot. A missing key reads as an empty
        // string, which counts as blank and falls back to the default.
        String key = SorceryNbtKeys.radialMenuLastSelection(getId(), slot);
        String lastSelection = player.getPersistentData().getString(key);
        if (lastSelection != null && !lastSelection.isBlank()) {
            return lastSelection;
        }
        return resolveRadialDefaultSelection(player, slot);
    }

    protected void rememberRadialSelection(Player player, AbilitySlot slot, @Nullable String selectedOptionId) {
        // A null or blank id is not stored, so it cannot overwrite a valid remembered option.
        if (selectedOptionId == null || selectedOptionId.isBlank()) {
            return;
        }
        player.getPersistentData().putString(SorceryNbtKeys.radialMenuLastSelection(getId(), slot), selectedOptionId);
    }

    protected void sendRadialMenuDataToClient(Player player, AbilitySlot slot) {
        // Packets are sent only from a server-side player. The default sends an empty option list,
        // and subclasses can override this method to fill it.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new RadialMenuDataPacket(slot, new ArrayList<>()));
        }
    }
    
    // ONTICK FOR ALL SORCERIES (could be overridden by subclasses for extra logic)
    public void onTick(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // Outside combat mode nothing ticks: channel drains, timeouts, timed durations and charge
        // restoration all pause until combat mode is set again.
        boolean combatMode = nbt.getBoolean("kbc_combat_mode");
        // Reset HUD if not in combat mode
        if (!combatMode) {
            // trigger HUD reset packet
            if (player instanceof ServerPlayer serverPlayer) {
                // check periodically (every second)
                if (player.level().getGameTime() % 20 == 0) {
                    // The reset packet only describes the PRIMARY slot.
                    UpdateSorceryHudPacket resetPacket = createResetHudPacket();
                    PacketDistributor.sendToPlayer(serverPlayer, resetPacket);
                }
            }
            return;
        }

        // Active slots ticking
        long chargeStartTickForHud = 0;

        for (AbilitySlot slot : AbilitySlot.values()) {
            // Uses the player-aware lookup, so per-player overrides decide which slots tick.
            Optional<Ability> abilityOptional = getAbilityForPlayer(player, slot);
            if (abilityOptional.isEmpty()) continue;

            Ability ability = abilityOptional.get();
            ActivationType type = ability.activationType();
            // When the slot is not allowed, its flags stay set but it neither pays nor ticks.
            // Timed abilities still expire and TAP_OR_CHANNEL still times out, because those
            // checks run before the permission test.
            boolean slotAllowed = PlayerActionFlags.isSorcerySlotAllowed(player, slot);

            if (type == ActivationType.CHANNEL) {
                // Each tick while channeling takes the full ability cost and executes TICK. When
                // SE runs short, a forced RELEASE clears the channel and sets its cooldown.
                if (nbt.getBoolean(getIsChannelingKey(slot))) {
                    if (slotAllowed) {
                        if (canAfford(player, ability, true)) {
                            consumeSE(player, ability.cost());
                            ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                        } else {
                            triggerAbility(player, slot, Ability.ActivationPhase.RELEASE);
                        }
                    }
                }
            } else if (type == ActivationType.CHARGE || type == ActivationType.SELECTOR) {
                if (nbt.getBoolean(getIsChargingKey(slot))) {
                    chargeStartTickForHud = nbt.getLong(getChargeStartTickKey(slot));
                    if (slotAllowed) {
                        // Pay cost on tick if defined
                        if (ability.cost() > 0) {
                            if (canAfford(player, ability, true)) {
                                consumeSE(player, ability.cost());
                            } else {
                                triggerAbility(player, slot, Ability.ActivationPhase.RELEASE);
                                return;
                            }
                        }
                        ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                    }
                }
            } else if (type == ActivationType.DYNAMIC_CHARGE) {
                if (nbt.getBoolean(getIsChargingKey(slot))) {
                    chargeStartTickForHud = nbt.getLong(getChargeStartTickKey(slot));
                    if (slotAllowed) {
                        // Payment stops once the charge has lasted the drain length. Example:
                        // drain 40, started at 1000: ticks 1000 to 1039 pay, and from 1040 on the
                        // hold is free while TICK still executes.
                        if (ability.cost() > 0 && player.level().getGameTime() - chargeStartTickForHud < getChargeDrainTicks(player, slot)) {
                            if (canAfford(player, ability, true)) {
                                consumeSE(player, ability.cost());
                            } else {
                                triggerAbility(player, slot, Ability.ActivationPhase.RELEASE);
                                return;
                            }
                        }
                        ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                    }
                }
            } else if (type == ActivationType.TIMED_ACTIVATION) {
                if (nbt.getBoolean(getIsTimedActiveKey(slot))) {
                    // Check duration
                    long startTick = nbt.getLong(getTimedStartTickKey(slot));
                    long duration = getMaxTimedDuration(player, slot); // Use player-aware method
                    
                    // Example: started at 500 with a duration of 200, the ability ticks through
                    // 699 and ends on tick 700. The flags are cleared and the cooldown is set
                    // before RELEASE executes.
                    if (player.level().getGameTime() >= startTick + duration) {
                        // End of duration
                        player.getPersistentData().remove(getIsTimedActiveKey(slot));
                        player.getPersistentData().remove(getTimedStartTickKey(slot));
                        setCooldown(player, ability);
                        ability.action().execute(player, Ability.ActivationPhase.RELEASE, null);
                    } else if (slotAllowed) {
                        ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                    }
                }
            } else if (type == ActivationType.TOGGLE) {
                if (nbt.getBoolean(getToggleKey(slot))) {
                    if (slotAllowed) {
                        ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                    }
                }
            } else if (type == ActivationType.HOLD_ACTIVATION) {
                if (nbt.getBoolean(getIsHoldingKey(slot))) {
                    if (slotAllowed) {
                        ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                    }
                }
            } else if (type == ActivationType.TAP_OR_CHARGE) {
                if (nbt.getBoolean(getIsChargingKey(slot))) {
                    // While holding, fire every tick while the button is held.
                    if (slotAllowed) {
                        ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                    }
                }
            } else if (type == ActivationType.TAP_OR_CHANNEL) {
                if (nbt.getBoolean(getIsChannelingKey(slot))) {
                    // Check if channel time exceeded (e.g., 5 seconds = 100 ticks)
                    long startTime = nbt.getLong(getChannelStartTickKey(slot));
                    long heldTime = player.level().getGameTime() - startTime;

                    // If held for too long, automatically release (timeout)
                    if (heldTime >= 100) {
                        triggerAbility(player, slot, Ability.ActivationPhase.RELEASE);
                        return;
                    }

                    if (slotAllowed) {
                        // Consume SE while holding the channel
                        if (canAfford(player, ability, true)) {
                            consumeSE(player, ability.cost());
                            ability.action().execute(player, Ability.ActivationPhase.TICK, null);
                        } else {
                            // Out of SE, release automatically
                            triggerAbility(player, slot, Ability.ActivationPhase.RELEASE);
                        }
                    }
                }
            } else if (type == ActivationType.CHARGES_BASED) {
                // Restore charges over time
                restoreChargesIfNeeded(player, slot);
            }
        }
        
        // Periodic HUD Sync
        // Only send if HUD sync isn't suppressed
        // We send every few ticks to reduce overhead
        if (!nbt.getBoolean("kbc_sorcery_hud_sync_suppressed") && player instanceof ServerPlayer serverPlayer && player.level().getGameTime() % 5 == 0) {
            boolean sorceryMode = nbt.getBoolean("kbc_sorcery_mode");
            
            // Primary
            AbilitySlot primarySlot = AbilitySlot.PRIMARY;
            Optional<Ability> primaryAbility = getAbilityForPlayer(player, primarySlot);
            // The charge count, maximum and restore tick are sent only for CHARGES_BASED slots;
            // every other type sends zeros.
            boolean isPrimaryChargesBased = primaryAbility.isPresent() && 
                primaryAbility.get().activationType() == ActivationType.CHARGES_BASED;
            // The ready-time getters use the static getAbility(slot), while the activation type
            // here comes from getAbilityForPlayer.
            PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryHudPacket(
                    primarySlot,
                    isToggled(player, primarySlot), 
                    getChargingOrChannelingFlag(player, primarySlot),
                    getChargingOrChannelingStartTick(player, primarySlot),
                    getMaxChargeTime(player, primarySlot),
                    getActivationTypeForPlayer(player, primarySlot),
                    isTimedActiveForPlayer(player, primarySlot),
                    getTimedStartTickForPlayer(player, primarySlot),
                    getMaxTimedDuration(player, primarySlot),
                    isAbilityUsable(player, primarySlot),
                    getTapOrChargeReadyTime(player, primarySlot),
                    getTapReadyTime(player, primarySlot),
                    getChargeOrChannelReadyTime(player, primarySlot),
                    isPrimaryChargesBased ? getCharges(player, primarySlot) : 0,
                    isPrimaryChargesBased ? getMaxCharges(player, primarySlot) : 0,
                    isPrimaryChargesBased ? getNextChargeRestoreTick(player, primarySlot) : 0L,
                    getToggleEndTick(player, primarySlot),
                    getChannelEndTick(player, primarySlot)
            ));

            // Secondary
            AbilitySlot secondarySlot = AbilitySlot.SECONDARY;
            // The remaining slots repeat the primary packet layout with their own slot.
            Optional<Ability> secondaryAbility = getAbilityForPlayer(player, secondarySlot);
            boolean isSecondaryChargesBased = secondaryAbility.isPresent() && 
                secondaryAbility.get().activationType() == ActivationType.CHARGES_BASED;
            PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryHudPacket(
                    secondarySlot,
                    isToggled(player, secondarySlot), 
                    getChargingOrChannelingFlag(player, secondarySlot),
                    getChargingOrChannelingStartTick(player, secondarySlot),
                    getMaxChargeTime(player, secondarySlot),
                    getActivationTypeForPlayer(player, secondarySlot),
                    isTimedActiveForPlayer(player, secondarySlot),
                    getTimedStartTickForPlayer(player, secondarySlot),
                    getMaxTimedDuration(player, secondarySlot),
                    isAbilityUsable(player, secondarySlot),
                    getTapOrChargeReadyTime(player, secondarySlot),
                    getTapReadyTime(player, secondarySlot),
                    getChargeOrChannelReadyTime(player, secondarySlot),
                    isSecondaryChargesBased ? getCharges(player, secondarySlot) : 0,
                    isSecondaryChargesBased ? getMaxCharges(player, secondarySlot) : 0,
                    isSecondaryChargesBased ? getNextChargeRestoreTick(player, secondarySlot) : 0L,
                    getToggleEndTick(player, secondarySlot),
                    getChannelEndTick(player, secondarySlot)
            ));

            // Utility
            AbilitySlot utilitySlot = AbilitySlot.UTILITY;
            Optional<Ability> utilityAbility = getAbilityForPlayer(player, utilitySlot);
            boolean isUtilityChargesBased = utilityAbility.isPresent() && 
                utilityAbility.get().activationType() == ActivationType.CHARGES_BASED;
            PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryHudPacket(
                    utilitySlot,
                    isToggled(player, utilitySlot), 
                    getChargingOrChannelingFlag(player, utilitySlot),
                    getChargingOrChannelingStartTick(player, utilitySlot),
                    getMaxChargeTime(player, utilitySlot),
                    getActivationTypeForPlayer(player, utilitySlot),
                    isTimedActiveForPlayer(player, utilitySlot),
                    getTimedStartTickForPlayer(player, utilitySlot),
                    getMaxTimedDuration(player, utilitySlot),
                    isAbilityUsable(player, utilitySlot),
                    getTapOrChargeReadyTime(player, utilitySlot),
                    getTapReadyTime(player, utilitySlot),
                    getChargeOrChannelReadyTime(player, utilitySlot),
                    isUtilityChargesBased ? getCharges(player, utilitySlot) : 0,
                    isUtilityChargesBased ? getMaxCharges(player, utilitySlot) : 0,
                    isUtilityChargesBased ? getNextChargeRestoreTick(player, utilitySlot) : 0L,
                    getToggleEndTick(player, utilitySlot),
                    getChannelEndTick(player, utilitySlot)
            ));

            // Special
            AbilitySlot specialSlot = AbilitySlot.SPECIAL;
            Optional<Ability> specialAbility = getAbilityForPlayer(player, specialSlot);
            boolean isSpecialChargesBased = specialAbility.isPresent() && 
                specialAbility.get().activationType() == ActivationType.CHARGES_BASED;
            PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryHudPacket(
                    specialSlot,
                    isToggled(player, specialSlot), 
                    getChargingOrChannelingFlag(player, specialSlot),
                    getChargingOrChannelingStartTick(player, specialSlot),
                    getMaxChargeTime(player, specialSlot),
                    getActivationTypeForPlayer(player, specialSlot),
                    isTimedActiveForPlayer(player, specialSlot),
                    getTimedStartTickForPlayer(player, specialSlot),
                    getMaxTimedDuration(player, specialSlot),
                    isAbilityUsable(player, specialSlot),
                    getTapOrChargeReadyTime(player, specialSlot),
                    getTapReadyTime(player, specialSlot),
                    getChargeOrChannelReadyTime(player, specialSlot),
                    isSpecialChargesBased ? getCharges(player, specialSlot) : 0,
                    isSpecialChargesBased ? getMaxCharges(player, specialSlot) : 0,
                    isSpecialChargesBased ? getNextChargeRestoreTick(player, specialSlot) : 0L,
                    getToggleEndTick(player, specialSlot),
                    getChannelEndTick(player, specialSlot)
            ));
            
            // Supportive 1
            AbilitySlot supportive1Slot = AbilitySlot.SUPPORTIVE_1;
            Optional<Ability> supportive1Ability = getAbilityForPlayer(player, supportive1Slot);
            boolean isSupportive1ChargesBased = supportive1Ability.isPresent() && 
                supportive1Ability.get().activationType() == ActivationType.CHARGES_BASED;
            PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryHudPacket(
                    supportive1Slot,
                    isToggled(player, supportive1Slot), 
                    getChargingOrChannelingFlag(player, supportive1Slot),
                    getChargingOrChannelingStartTick(player, supportive1Slot),
                    getMaxChargeTime(player, supportive1Slot),
                    getActivationTypeForPlayer(player, supportive1Slot),
                    isTimedActiveForPlayer(player, supportive1Slot),
                    getTimedStartTickForPlayer(player, supportive1Slot),
                    getMaxTimedDuration(player, supportive1Slot),
                    isAbilityUsable(player, supportive1Slot),
                    getTapOrChargeReadyTime(player, supportive1Slot),
                    getTapReadyTime(player, supportive1Slot),
                    getChargeOrChannelReadyTime(player, supportive1Slot),
                    isSupportive1ChargesBased ? getCharges(player, supportive1Slot) : 0,
                    isSupportive1ChargesBased ? getMaxCharges(player, supportive1Slot) : 0,
                    isSupportive1ChargesBased ? getNextChargeRestoreTick(player, supportive1Slot) : 0L,
                    getToggleEndTick(player, supportive1Slot),
                    getChannelEndTick(player, supportive1Slot)
            ));
            
            // Supportive 2
            AbilitySlot supportive2Slot = AbilitySlot.SUPPORTIVE_2;
            Optional<Ability> supportive2Ability = getAbilityForPlayer(player, supportive2Slot);
            boolean isSupportive2ChargesBased = supportive2Ability.isPresent() && 
                supportive2Ability.get().activationType() == ActivationType.CHARGES_BASED;
            PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryHudPacket(
                    supportive2Slot,
                    isToggled(player, supportive2Slot), 
                    getChargingOrChannelingFlag(player, supportive2Slot),
                    getChargingOrChannelingStartTick(player, supportive2Slot),
                    getMaxChargeTime(player, supportive2Slot),
                    getActivationTypeForPlayer(player, supportive2Slot),
                    isTimedActiveForPlayer(player, supportive2Slot),
                    getTimedStartTickForPlayer(player, supportive2Slot),
                    getMaxTimedDuration(player, supportive2Slot),
                    isAbilityUsable(player, supportive2Slot),
                    getTapOrChargeReadyTime(player, supportive2Slot),
                    getTapReadyTime(player, supportive2Slot),
                    getChargeOrChannelReadyTime(player, supportive2Slot),
                    isSupportive2ChargesBased ? getCharges(player, supportive2Slot) : 0,
                    isSupportive2ChargesBased ? getMaxCharges(player, supportive2Slot) : 0,
                    isSupportive2ChargesBased ? getNextChargeRestoreTick(player, supportive2Slot) : 0L,
                    getToggleEndTick(player, supportive2Slot),
                    getChannelEndTick(player, supportive2Slot)
            ));
        }
    }

    private boolean tryUse(Player player, Ability ability) {
        return tryUse(player, ability, true);
    }

    /**
     * Both checks send messages on failure. The cooldown is set before SE is taken, except for
     * CHANNEL, TOGGLE and TIMED_ACTIVATION, whose cooldowns start when they end. Returns true
     * after the use is counted, with or without executing PRESS.
     */
    private boolean tryUse(Player player, Ability ability, boolean runPress) {
        if (canAfford(player, ability, false) && isOffCooldown(player, ability, false)) {
            if (ability.activationType() != ActivationType.CHANNEL && ability.activationType() != ActivationType.TOGGLE && ability.activationType() != ActivationType.TIMED_ACTIVATION) {
                setCooldown(player, ability);
            }
            consumeSE(player, ability.cost());
            net.mcreator.kagurabachicraft.combat.stats.AbilityUsageTracker.incrementUsage(player, getId(), ability.slot().name());
            net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker.incrementSorceryUseCount(player);

            String selectorChoice = null;
            // A missing key reads as an empty string, so a SELECTOR action can receive "" rather
            // than null.
            if (ability.activationType() == ActivationType.SELECTOR) {
                selectorChoice = player.getPersistentData().getString("kbc_selected_directional_attack");
            }
            // PRESS is executed here (unless runPress is false), so callers must not execute PRESS
            // again after a successful tryUse.
            if (runPress)
                ability.action().execute(player, Ability.ActivationPhase.PRESS, selectorChoice);
            return true;
        }
        return false;
    }

    // ---------------Utility Methods for Abilities---------------
    public boolean canAfford(Player player, Ability ability, boolean silent) {
        // Creative players always pass and, in consumeSE, are never charged.
        if (player.isCreative()) return true;
        net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables.PlayerVariables vars = player.getData(net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Example: 30 SE against a cost of 30 passes, and against 31 fails.
        if (vars.currentSE >= ability.cost()) return true;
        if (!silent) player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.not_enough_se"));
        return false;
    }
    
    public boolean isOffCooldown(Player player, Ability ability, boolean silent) {
        // The key holds the absolute tick at which the slot becomes ready. A missing key reads as
        // 0, which is always ready.
        if (player.level().getGameTime() >= player.getPersistentData().getLong(getCooldownKey(ability.slot()))) {
            return true;
        }
        if (!silent) {
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.on_cooldown"));
        }
        return false;
    }

    public void consumeSE(Player player, double cost) {
        // A cost of 0 is skipped, so no sync is sent. The amount is subtracted without a lower
        // bound, and the player variables are synced so the client sees the new SE.
        if (!player.isCreative() && cost != 0) {
            net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables.PlayerVariables vars = 
                player.getData(net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables.PLAYER_VARIABLES);

            vars.currentSE -= cost;
            vars.syncPlayerVariables(player);
        }
    }

    public void setCooldown(Player player, Ability ability) {
        // Stores an absolute ready tick. Example: at tick 2000 with a 60-tick cooldown, this
        // writes 2060. A cooldown of 0 or less writes nothing and leaves any earlier value in
        // place.
        if (ability.cooldownTicks() > 0) {
            player.getPersistentData().putLong(getCooldownKey(ability.slot()), player.level().getGameTime() + ability.cooldownTicks());
        }
    }

    public String getCooldownKey(AbilitySlot slot) {
        // Each key getter builds its key from this sorcery's id and the slot, so state written
        // under one sorcery id is not read back by another.
        return SorceryNbtKeys.cooldown(id, slot);
    }

    public String getTapCooldownKey(AbilitySlot slot) {
        return SorceryNbtKeys.tapCooldown(id, slot);
    }

    public String getChargeCooldownKey(AbilitySlot slot) {
        return SorceryNbtKeys.chargeCooldown(id, slot);
    }

    public String getHudTapCooldownPreviewUntilKey(AbilitySlot slot) {
        return SorceryNbtKeys.hudTapCooldownPreviewUntil(id, slot);
    }

    public void showTapCooldownPreview(Player player, AbilitySlot slot) {
        showTapCooldownPreview(player, slot, HUD_TAP_COOLDOWN_PREVIEW_TICKS);
    }

    /**
     * Limits the preview to the tap cooldown's remaining time. Example: now 1000, tap ready at
     * 1100, 40 preview ticks → 1040; tap ready at 1020 → 1020. A preview of 0 or less is raised to
     * 1 tick, and an elapsed tap cooldown writes nothing.
     */
    public void showTapCooldownPreview(Player player, AbilitySlot slot, int previewTicks) {
        long currentTime = player.level().getGameTime();
        long tapReadyAt = player.getPersistentData().getLong(getTapCooldownKey(slot));
        if (tapReadyAt <= currentTime) {
            return;
        }

        long previewUntil = Math.min(tapReadyAt, currentTime + Math.max(1, previewTicks));
        player.getPersistentData().putLong(getHudTapCooldownPreviewUntilKey(slot), previewUntil);
    }

    public void clearTapCooldownPreview(Player player, AbilitySlot slot) {
        player.getPersistentData().remove(getHudTapCooldownPreviewUntilKey(slot));
    }

    public String getChannelTapCooldownKey(AbilitySlot slot) {
        return SorceryNbtKeys.channelTapCooldown(id, slot);
    }
    
    public String getChannelChannelCooldownKey(AbilitySlot slot) {
        return SorceryNbtKeys.channelCooldown(id, slot);
    }

    /**
     * This single ready tick feeds the HUD and getAbilityReadyTickForPlayer. Which key it reads
     * depends on the activation type of the static ability.
     */
    protected long getTapOrChargeReadyTime(Player player, AbilitySlot slot) {
        java.util.Optional<Ability> ability = getAbility(slot);
        if (ability.isPresent() && ability.get().activationType() == ActivationType.CHARGES_BASED) {
            return getNextChargeRestoreTick(player, slot);
        }
        if (ability.isPresent() && ability.get().activationType() == ActivationType.TAP_OR_CHARGE) {
            long currentTime = player.level().getGameTime();
            CompoundTag nbt = player.getPersistentData();
            long tapReadyAt = nbt.getLong(getTapCooldownKey(slot));
            long chargeReadyAt = nbt.getLong(getChargeCooldownKey(slot));
            long previewTapUntil = nbt.getLong(getHudTapCooldownPreviewUntilKey(slot));
            // While a preview is active and the tap cooldown is still running, the tap time is
            // shown. Otherwise the charge time is shown, even when only the tap cooldown is
            // running.
            if (previewTapUntil > currentTime && tapReadyAt > currentTime) {
                return tapReadyAt;
            }
            return chargeReadyAt;
        }
        if (ability.isPresent() && ability.get().activationType() == ActivationType.TAP_OR_CHANNEL) {
            // Return the later of the two cooldowns for HUD display
            long tapCooldown = player.getPersistentData().getLong(getChannelTapCooldownKey(slot));
            long channelCooldown = player.getPersistentData().getLong(getChannelChannelCooldownKey(slot));
            return Math.max(tapCooldown, channelCooldown); // Show the later one as the "full ready" time
        }
        return player.getPersistentData().getLong(getCooldownKey(slot));
    }

    /**
     * Get the tap (first ability on TAP_OR_*) cooldown ready time for HUD display.
     * Returns 0 if not a tap/charge or tap/channel ability.
     */
    protected long getTapReadyTime(Player player, AbilitySlot slot) {
        java.util.Optional<Ability> ability = getAbility(slot);
        if (ability.isPresent()) {
            ActivationType activationType = ability.get().activationType();
            if (activationType == ActivationType.TAP_OR_CHARGE) {
                return player.getPersistentData().getLong(getTapCooldownKey(slot));
            } else if (activationType == ActivationType.TAP_OR_CHANNEL) {
                return player.getPersistentData().getLong(getChannelTapCooldownKey(slot));
            }
        }
        return 0;
    }

    /**
     * Get the charge/channel (alternate ability on TAP_OR_*) cooldown ready time for HUD display.
     * Returns 0 if not a tap/charge or tap/channel ability.
     */
    protected long getChargeOrChannelReadyTime(Player player, AbilitySlot slot) {
        java.util.Optional<Ability> ability = getAbility(slot);
        if (ability.isPresent()) {
            ActivationType activationType = ability.get().activationType();
            if (activationType == ActivationType.TAP_OR_CHARGE) {
                return player.getPersistentData().getLong(getChargeCooldownKey(slot));
            } else if (activationType == ActivationType.TAP_OR_CHANNEL) {
                return player.getPersistentData().getLong(getChannelChannelCooldownKey(slot));
            }
        }
        return 0;
    }

    /**
     * Get the secondary cooldown time for HUD (handles TAP_OR_CHANNEL dual cooldown)
     */
    protected long getSecondaryReadyTime(Player player) {
        java.util.Optional<Ability> ability = getAbility(AbilitySlot.SECONDARY);
        if (ability.isPresent() && ability.get().activationType() == ActivationType.TAP_OR_CHANNEL) {
            long tapCooldown = player.getPersistentData().getLong(getChannelTapCooldownKey(AbilitySlot.SECONDARY));
            long channelCooldown = player.getPersistentData().getLong(getChannelChannelCooldownKey(AbilitySlot.SECONDARY));
            return Math.max(tapCooldown, channelCooldown);
        }
        return player.getPersistentData().getLong(getCooldownKey(AbilitySlot.SECONDARY));
    }
    
    // Helper for dynamic State Keys
    public String getIsChargingKey(AbilitySlot slot) {
        return SorceryNbtKeys.isCharging(id, slot);
    }
    
    public String getIsChannelingKey(AbilitySlot slot) {
        return SorceryNbtKeys.isChanneling(id, slot);
    }
    
    public String getChargeStartTickKey(AbilitySlot slot) {
        return SorceryNbtKeys.chargeStartTick(id, slot);
    }

    public String getChargeSkipCooldownKey(AbilitySlot slot) {
        return SorceryNbtKeys.chargeSkipCooldown(id, slot);
    }
    
    public String getChannelStartTickKey(AbilitySlot slot) {
        return SorceryNbtKeys.channelStartTick(id, slot);
    }

    public String getIsTimedActiveKey(AbilitySlot slot) {
        return SorceryNbtKeys.isTimedActive(id, slot);
    }

    public String getTimedStartTickKey(AbilitySlot slot) {
        return SorceryNbtKeys.timedStartTick(id, slot);
    }

    public String getIsHoldingKey(AbilitySlot slot) {
        return SorceryNbtKeys.isHolding(id, slot);
    }

    public String getChargesKey(AbilitySlot slot) {
        return SorceryNbtKeys.charges(id, slot);
    }

    public String getChargesRestoreTickKey(AbilitySlot slot) {
        return SorceryNbtKeys.chargesRestoreTick(id, slot);
    }

    protected int getCharges(Player player, AbilitySlot slot) {
        // A missing key reads as 0, so a slot starts with no charges until something sets them.
        return player.getPersistentData().getInt(getChargesKey(slot));
    }

    protected void setCharges(Player player, AbilitySlot slot, int charges) {
        player.getPersistentData().putInt(getChargesKey(slot), charges);
    }

    protected void restoreChargesIfNeeded(Player player, AbilitySlot slot) {
        // Override in subclasses to implement charge restoration
    }

    public int getMaxCharges(AbilitySlot slot) {
        // Override in subclasses to define max charges
        return 0;
    }

    /**
     * At or above the maximum, the current tick is returned, so the HUD shows no wait. Below it,
     * the stored tick of the last spend is returned as is. With the default maximum of 0, every
     * count is treated as full.
     */
    protected long getNextChargeRestoreTick(Player player, AbilitySlot slot) {
        CompoundTag nbt = player.getPersistentData();
        long restoreTick = nbt.getLong(getChargesRestoreTickKey(slot));
        int currentCharges = getCharges(player, slot);
        int maxCharges = getMaxCharges(slot);
        
        // If at max charges, return current time (no restoration expected)
        if (currentCharges >= maxCharges) {
            return player.level().getGameTime();
        }
        
        return restoreTick;
    }

    protected boolean isToggled(Player player, AbilitySlot slot) {
        java.util.Optional<Ability> ability = getAbility(slot);
        // Only a TOGGLE ability reports its flag. A stale toggle key under any other type reads as
        // false.
        if (ability.isPresent() && ability.get().activationType() == ActivationType.TOGGLE) {
            return player.getPersistentData().getBoolean(getToggleKey(slot));
        }
        return false;
    }
    
    protected ActivationType getActivationType(AbilitySlot slot) {
        // An empty slot reports CLICK, which the HUD and dispatch treat as no ongoing state.
        return getAbility(slot).map(Ability::activationType).orElse(ActivationType.CLICK);
    }
    
    protected ActivationType getActivationTypeForPlayer(Player player, AbilitySlot slot) {
        return getAbilityForPlayer(player, slot).map(Ability::activationType).orElse(ActivationType.CLICK);
    }

    public String getToggleKey(AbilitySlot slot) {
        return SorceryNbtKeys.toggled(id, slot);
    }

    protected long getToggleEndTick(Player player, AbilitySlot slot) {
        // Override in subclasses to define toggle end logic if needed
        // By default, toggles don't have a predefined end, so return 0.
        return 0;
    }

    /**
     * Only charge and channel types report a flag here. Example: a channel started at 300 with a
     * maximum of 60 ends at 360. A maximum of 0 gives 0.
     */
    protected long getChannelEndTick(Player player, AbilitySlot slot) {
        boolean isChanneling = getChargingOrChannelingFlag(player, slot);
        if (isChanneling) {
            long channelStart = getChargingOrChannelingStartTick(player, slot);
            int maxDuration = getMaxChargeTime(player, slot);
            if (maxDuration > 0) {
                return channelStart + maxDuration;
            }
        }
        
        return 0;
    }

    /**
     * The dual-cooldown and charges-based types route through getTapOrChargeReadyTime. All others
     * read the general cooldown key.
     */
    public long getAbilityReadyTickForPlayer(Player player, AbilitySlot slot) {
        return switch (getActivationTypeForPlayer(player, slot)) {
            case TAP_OR_CHARGE, TAP_OR_CHANNEL, CHARGES_BASED -> getTapOrChargeReadyTime(player, slot);
            default -> player.getPersistentData().getLong(getCooldownKey(slot));
        };
    }

    public long getAbilityTapReadyTickForPlayer(Player player, AbilitySlot slot) {
        return switch (getActivationTypeForPlayer(player, slot)) {
            case TAP_OR_CHARGE, TAP_OR_CHANNEL -> getTapReadyTime(player, slot);
            default -> 0L;
        };
    }

    public long getAbilityChargeOrChannelReadyTickForPlayer(Player player, AbilitySlot slot) {
        return switch (getActivationTypeForPlayer(player, slot)) {
            case TAP_OR_CHARGE, TAP_OR_CHANNEL -> getChargeOrChannelReadyTime(player, slot);
            default -> 0L;
        };
    }

    /**
     * Answers whether the slot is mid-activation according to the flag its type uses. CLICK,
     * SELECTOR, CHARGES_BASED and RADIAL_MENU always read false.
     */
    public boolean isAbilityRuntimeActiveForPlayer(Player player, AbilitySlot slot) {
        ActivationType activationType = getActivationTypeForPlayer(player, slot);
        CompoundTag nbt = player.getPersistentData();

        return switch (activationType) {
            case CHARGE, DYNAMIC_CHARGE, TAP_OR_CHARGE -> nbt.getBoolean(getIsChargingKey(slot));
            case CHANNEL, TAP_OR_CHANNEL -> nbt.getBoolean(getIsChannelingKey(slot));
            case HOLD_ACTIVATION -> nbt.getBoolean(getIsHoldingKey(slot));
            case TIMED_ACTIVATION -> nbt.getBoolean(getIsTimedActiveKey(slot));
            case TOGGLE -> nbt.getBoolean(getToggleKey(slot));
            default -> false;
        };
    }

    protected boolean isTimedActiveForPlayer(Player player, AbilitySlot slot) {
        return player.getPersistentData().getBoolean(getIsTimedActiveKey(slot));
    }

    protected long getTimedStartTickForPlayer(Player player, AbilitySlot slot) {
        return player.getPersistentData().getLong(getTimedStartTickKey(slot));
    }

    private UpdateSorceryHudPacket createResetHudPacket() {
        // Every numeric field is 0, every flag is false and the type is CLICK, so the HUD shows
        // the PRIMARY slot as idle.
        return new UpdateSorceryHudPacket(AbilitySlot.PRIMARY, false, false, 0, 0, ActivationType.CLICK, false, 0, 0, false, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    // ---------------ISorcery Implementation---------------

    @Override
    public String getId() {
        return id;
    }

    @Override
    public SorceryHudInfo getHudInfo() {
        return hudInfo;
    }

    @Override
    public SorceryGuiInfo getGuiInfo() {
        return guiInfo;
    }

    /**
     * The awakening hooks default to no awakening: toggling reports false, progress is 0 and
     * nothing is stored.
     */
    public boolean toggleAwakening(net.minecraft.server.level.ServerPlayer player) {
        return false;
    }

    public float getAwakeningProgress(net.minecraft.world.entity.LivingEntity entity) {
        return 0f;
    }

    public boolean isAwakeningActive(net.minecraft.world.entity.LivingEntity entity) {
        return false;
    }

    public AwakeningDisplay awakeningDisplay() {
        // Callers must handle null, which this default returns for sorceries without an awakening
        // display.
        return null;
    }

    public void setAwakeningProgress(net.minecraft.server.level.ServerPlayer player, float progress) {}

    /**
     * SELECTOR, HOLD_ACTIVATION and TIMED_ACTIVATION report false here even while active; their
     * state is sent through other HUD fields or not at all.
     */
    protected boolean getChargingOrChannelingFlag(Player player, AbilitySlot slot) {
        ActivationType type = getActivationTypeForPlayer(player, slot);
        CompoundTag nbt = player.getPersistentData();

        if (type == ActivationType.CHARGE || type == ActivationType.DYNAMIC_CHARGE || type == ActivationType.TAP_OR_CHARGE) {
            return nbt.getBoolean(getIsChargingKey(slot));
        } else if (type == ActivationType.CHANNEL || type == ActivationType.TAP_OR_CHANNEL) {
            return nbt.getBoolean(getIsChannelingKey(slot));
        }

        return false;
    }
    
    /**
     * Charge types read the charge start key and channel types the channel start key. Every other
     * type, or a key never written, gives 0.
     */
    protected long getChargingOrChannelingStartTick(Player player, AbilitySlot slot) {
        ActivationType type = getActivationTypeForPlayer(player, slot);
        CompoundTag nbt = player.getPersistentData();
        
        if (type == ActivationType.CHARGE || type == ActivationType.DYNAMIC_CHARGE || type == ActivationType.TAP_OR_CHARGE) {
            return nbt.getLong(getChargeStartTickKey(slot));
        } else if (type == ActivationType.CHANNEL || type == ActivationType.TAP_OR_CHANNEL) {
            return nbt.getLong(getChannelStartTickKey(slot));
        }
        
        return 0;
    }
}
