package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.Optional;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.entity.fish.KuroFishEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Enten Sorcery Implementation
 *
 * Primary: Black Rays
 * Secondary: Shark
 * Utility: Red Stance (or a temporarily copied ability)
 * Special: Nishiki
 * Supportive 1: Create Kuro Fish
 * Supportive 2: Nishiki Support
 */
public class EntenSorcery extends AbstractSorcery {

    /**
     * Registry id handed to the base class. getCopiedRadialOptionIcon compares against the literal
     * "Enten" instead of this constant, and the state keys below use the same literal, so a rename
     * has to touch all of them.
     */
    public static final String ID = "Enten";

    // State NBT keys specific to Enten
    // Shred charging keys
    public static final String SHRED_END_X_KEY = SorceryNbtKeys.state("Enten", "shred_end_x");
    /**
     * All five shred keys are built by SorceryNbtKeys.state under the same "Enten" namespace as
     * their neighbours, and they are public so code outside this class can share them.
     */
    public static final String SHRED_END_Y_KEY = SorceryNbtKeys.state("Enten", "shred_end_y");
    public static final String SHRED_END_Z_KEY = SorceryNbtKeys.state("Enten", "shred_end_z");
    public static final String SHRED_END_TICK_KEY = SorceryNbtKeys.state("Enten", "shred_end_tick");
    public static final String SHRED_RECOVERY_END_TICK_KEY = SorceryNbtKeys.state("Enten", "shred_recovery_end_tick");

    // Nishiki buff attribute modifier IDs
    private static final ResourceLocation NISHIKI_SPEED_MODIFIER_ID = 
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_speed");
    /**
     * The modifier IDs are fixed, so each apply method can first remove by ID and then add again.
     * That keeps at most one modifier per ID on an attribute however often the apply runs, and it
     * lets the remove methods and onTick strip a bonus without holding a reference to it.
     */
    private static final ResourceLocation NISHIKI_DAMAGE_MODIFIER_ID = 
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_damage");
    private static final ResourceLocation NISHIKI_ARMOR_MODIFIER_ID = 
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_armor");


    public EntenSorcery() {
        super(ID);
    }

    /**
     * Resolved view of a live copied ability. The source sorcery is kept in two forms, both looked
     * up in the registry by the same id. The AbstractSorcery form gives access to per-slot NBT key
     * helpers and triggering. The ISorcery form is used for Ability, GUI and HUD lookups.
     * activationType may be an override stored in NBT rather than the source ability's own type.
     * radialOptionId is null when no option was stored.
     */
    private record CopiedAbilityRuntime(
        AbstractSorcery sorcery,
        ISorcery sorceryView,
        AbilitySlot slot,
        ActivationType activationType,
        String radialOptionId
    ) {}

    /**
     * For Utility with a live copy, this returns the source sorcery's registered Ability for the
     * copied slot exactly as defined there, including its own activation type. In every other case
     * it falls back to Enten's own definition. getActivationTypeForPlayer reads its result.
     */
    @Override
    public java.util.Optional<Ability> getAbilityForPlayer(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
            if (runtime.isPresent()) {
                return runtime.get().sorceryView().getAbility(runtime.get().slot());
            }
        }
        return super.getAbilityForPlayer(player, slot);
    }

    /**
     * Same resolution as getAbilityForPlayer, except that a copy whose runtime type is RADIAL_MENU
     * is rewrapped as a CLICK ability with the same cost, cooldown and action. This works because
     * executeCopiedRadialTap replays a stored option instead of opening a menu. For example, a
     * copied radial ability costing 1000 SE comes back as CLICK, 1000 SE, with the same cooldown
     * ticks.
     */
    @Override
    public java.util.Optional<Ability> getAbility(Player player, AbilitySlot slot) {
        java.util.Optional<Ability> resolved = getAbilityForPlayer(player, slot);
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
            // The test reads the runtime's activation type, which may be the NBT override, not the
            // type of the resolved Ability.
            if (runtime.isPresent() && runtime.get().activationType() == ActivationType.RADIAL_MENU && resolved.isPresent()) {
                Ability base = resolved.get();
                return java.util.Optional.of(new Ability(
                    AbilitySlot.UTILITY,
                    ActivationType.CLICK,
                    base.cost(),
                    base.cooldownTicks(),
                    base.action()
                ));
            }
        }
        return resolved;
    }

    /**
     * Server-side resolution from persistent NBT. The sorcery id, slot and expiry keys must all be
     * present. Empty is returned in any of these cases: the copy has expired, either registry
     * lookup fails, the stored slot name does not parse, or the source has no ability in that
     * slot.
     */
    private java.util.Optional<CopiedAbilityRuntime> getCopiedAbilityRuntime(Player player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID) || !nbt.contains(SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT)) {
            return java.util.Optional.empty();
        }
        if (!nbt.contains(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK)) {
            return java.util.Optional.empty();
        }
        // The copy ends at its expiry tick, not after it. With expiresAt 1400, tick 1399 still
        // resolves and tick 1400 returns empty. isTimedActiveForPlayer's expiresAt > now test
        // agrees with this.
        if (player.level().getGameTime() >= nbt.getLong(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK)) {
            return java.util.Optional.empty();
        }

        String copiedSorceryId = nbt.getString(SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID);
        AbstractSorcery copiedSorcery = SorceryRegistry.getAbstractSorcery(copiedSorceryId).orElse(null);
        ISorcery copiedSorceryView = SorceryRegistry.get(copiedSorceryId);
        // Both registry forms are needed later, so a sorcery that is registered in only one form
        // counts as no copy.
        if (copiedSorcery == null || copiedSorceryView == null) {
            return java.util.Optional.empty();
        }

        AbilitySlot copiedSlot;
        try {
            // The slot is stored as its enum constant name. An empty or unknown string makes
            // valueOf throw IllegalArgumentException, which is treated as no copy.
            copiedSlot = AbilitySlot.valueOf(nbt.getString(SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT));
        } catch (IllegalArgumentException ignored) {
            return java.util.Optional.empty();
        }

        java.util.Optional<Ability> copiedAbility = copiedSorceryView.getAbility(copiedSlot);
        if (copiedAbility.isEmpty()) {
            return java.util.Optional.empty();
        }

        // The live ability's activation type is the default. A stored type replaces it only when
        // it parses as an ActivationType constant.
        ActivationType activationType = copiedAbility.get().activationType();
        if (nbt.contains(SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE)) {
            try {
                activationType = ActivationType.valueOf(nbt.getString(SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE));
            } catch (IllegalArgumentException ignored) {
                // Keep the live ability definition if the saved activation string is invalid.
            }
        }
        String radialOptionId = nbt.contains(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID)
            ? nbt.getString(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID)
            : null;
        return java.util.Optional.of(new CopiedAbilityRuntime(copiedSorcery, copiedSorceryView, copiedSlot, activationType, radialOptionId));
    }

    /**
     * On the logical client this reads the ClientEntenCopyState mirror using the client's game
     * time; on the server it reads persistent NBT. Several overrides below call
     * getCopiedAbilityRuntime directly, so they consult NBT even when they run on the client.
     */
    private java.util.Optional<CopiedAbilityRuntime> getCopiedAbilityRuntimeForContext(Player player) {
        if (player.level().isClientSide()) {
            return getClientCopiedAbilityRuntime(player.level().getGameTime());
        }
        return getCopiedAbilityRuntime(player);
    }

    /**
     * Client counterpart of getCopiedAbilityRuntime. A null or blank mirrored id, a failed
     * registry lookup, or a missing source ability each gives empty. The mirrored activation type
     * and radial option id are used as they are, without falling back to the live ability's type.
     */
    private java.util.Optional<CopiedAbilityRuntime> getClientCopiedAbilityRuntime(long now) {
        if (!ClientEntenCopyState.isActiveAt(now)) {
            return java.util.Optional.empty();
        }

        String copiedSorceryId = ClientEntenCopyState.copiedSorceryId;
        if (copiedSorceryId == null || copiedSorceryId.isBlank()) {
            return java.util.Optional.empty();
        }

        AbstractSorcery copiedSorcery = SorceryRegistry.getAbstractSorcery(copiedSorceryId).orElse(null);
        ISorcery copiedSorceryView = SorceryRegistry.get(copiedSorceryId);
        if (copiedSorcery == null || copiedSorceryView == null) {
            return java.util.Optional.empty();
        }

        AbilitySlot copiedSlot = ClientEntenCopyState.copiedSlot;
        java.util.Optional<Ability> copiedAbility = copiedSorceryView.getAbility(copiedSlot);
        if (copiedAbility.isEmpty()) {
            return java.util.Optional.empty();
        }

        return java.util.Optional.of(new CopiedAbilityRuntime(
            copiedSorcery,
            copiedSorceryView,
            copiedSlot,
            ClientEntenCopyState.copiedActivationType,
            ClientEntenCopyState.copiedRadialOptionId
        ));
    }

    /**
     * Utility asks the copied source sorcery for the max charge time of its own slot. Enten's
     * value is used when there is no copy, or when the source throws IllegalArgumentException
     * inside getCopiedAbilityProperty.
     */
    @Override
    public int getMaxChargeTime(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            return getCopiedAbilityProperty(
                player,
                (AbstractSorcery sorcery, AbilitySlot copiedSlot) -> sorcery.getMaxChargeTime(player, copiedSlot),
                () -> super.getMaxChargeTime(player, slot));
        }
        return super.getMaxChargeTime(player, slot);
    }

    /**
     * While a copy is live, the timed duration shown is the copy's lifetime rather than any
     * property of the copied ability. getTimedStartTickForPlayer subtracts the same duration from
     * the expiry tick, so both must change together.
     */
    @Override
    public int getMaxTimedDuration(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
            if (runtime.isPresent()) {
                // The client prefers the mirrored duration when it is positive. Otherwise, and
                // always on the server, it uses 400 ticks, which is 20 seconds at 20 ticks per
                // second.
                if (player.level().isClientSide() && ClientEntenCopyState.copyDurationTicks > 0) {
                    return ClientEntenCopyState.copyDurationTicks;
                }
                return 400; // Timed duration matches copied ability expiry (20s)
            }
        }
        return super.getMaxTimedDuration(player, slot);
    }

    /**
     * Same delegation pattern as getMaxChargeTime: the source sorcery's charge count for the
     * copied slot, or Enten's own as a fallback.
     */
    @Override
    public int getMaxCharges(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            return getCopiedAbilityProperty(
                player,
                (AbstractSorcery sorcery, AbilitySlot copiedSlot) -> sorcery.getMaxCharges(player, copiedSlot),
                () -> super.getMaxCharges(player, slot));
        }
        return super.getMaxCharges(player, slot);
    }

    /**
     * A radial copy reports CLICK, which matches the rewrap in getAbility. Any other Utility case
     * takes the type of getAbilityForPlayer's result, which is the source's live definition rather
     * than a stored override. That value is empty only when neither a copy nor Enten's own Utility
     * ability exists.
     */
    @Override
    public ActivationType getActivationTypeForPlayer(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
            if (runtime.isPresent() && runtime.get().activationType() == ActivationType.RADIAL_MENU) {
                return ActivationType.CLICK;
            }
            return getAbilityForPlayer(player, slot)
                .map(Ability::activationType)
                .orElse(super.getActivationTypeForPlayer(player, slot));
        }
        return super.getActivationTypeForPlayer(player, slot);
    }

    /**
     * A TOGGLE copy reads the source sorcery's toggle key for the copied slot, so Utility shows
     * whatever state the source ability itself stores. Copies of other types fall back to the base
     * lookup.
     */
    @Override
    protected boolean isToggled(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent() && runtime.get().activationType() == ActivationType.TOGGLE) {
                return player.getPersistentData().getBoolean(
                    runtime.get().sorcery().getToggleKey(runtime.get().slot()));
            }
        }
        return super.isToggled(player, slot);
    }

    /**
     * The copied activation type picks which of the source's NBT flags counts. The charge family
     * (CHARGE, DYNAMIC_CHARGE, TAP_OR_CHARGE) reads the source's charging key, and the channel
     * family reads the source's channeling key. Any other type reports false.
     */
    @Override
    protected boolean getChargingOrChannelingFlag(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                CompoundTag nbt = player.getPersistentData();
                return switch (runtime.get().activationType()) {
                    case CHARGE, DYNAMIC_CHARGE, TAP_OR_CHARGE -> nbt.getBoolean(
                        runtime.get().sorcery().getIsChargingKey(runtime.get().slot()));
                    case CHANNEL, TAP_OR_CHANNEL -> nbt.getBoolean(
                        runtime.get().sorcery().getIsChannelingKey(runtime.get().slot()));
                    default -> false;
                };
            }
        }
        return super.getChargingOrChannelingFlag(player, slot);
    }

    /**
     * Follows the same mapping as getChargingOrChannelingFlag, but reads the start-tick keys.
     * Types outside the two families return 0.
     */
    @Override
    protected long getChargingOrChannelingStartTick(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                CompoundTag nbt = player.getPersistentData();
                return switch (runtime.get().activationType()) {
                    case CHARGE, DYNAMIC_CHARGE, TAP_OR_CHARGE -> nbt.getLong(
                        runtime.get().sorcery().getChargeStartTickKey(runtime.get().slot()));
                    case CHANNEL, TAP_OR_CHANNEL -> nbt.getLong(
                        runtime.get().sorcery().getChannelStartTickKey(runtime.get().slot()));
                    default -> 0L;
                };
            }
        }
        return super.getChargingOrChannelingStartTick(player, slot);
    }

    /**
     * Picks the single ready tick the HUD shows for a copied ability, using the source sorcery's
     * own cooldown keys.
     */
    @Override
    protected long getTapOrChargeReadyTime(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                CompoundTag nbt = player.getPersistentData();
                long now = player.level().getGameTime();
                return switch (runtime.get().activationType()) {
                    case TAP_OR_CHARGE -> {
                        long tapReadyAt = nbt.getLong(runtime.get().sorcery().getTapCooldownKey(runtime.get().slot()));
                        long chargeReadyAt = nbt.getLong(runtime.get().sorcery().getChargeCooldownKey(runtime.get().slot()));
                        long previewTapUntil = nbt.getLong(runtime.get().sorcery().getHudTapCooldownPreviewUntilKey(runtime.get().slot()));
                        // During a tap-cooldown preview, the tap deadline is shown as long as it
                        // is still pending. With now=1000, tapReadyAt=1040, chargeReadyAt=1100 and
                        // previewTapUntil=1010 the result is 1040. If previewTapUntil were 990,
                        // the result would be 1100.
                        if (previewTapUntil > now && tapReadyAt > now) {
                            yield tapReadyAt;
                        }
                        yield chargeReadyAt;
                    }
                    // For TAP_OR_CHANNEL the later of the two deadlines is shown. With tap ready
                    // at 1020 and channel ready at 1060, the result is 1060.
                    case TAP_OR_CHANNEL -> Math.max(
                        nbt.getLong(runtime.get().sorcery().getChannelTapCooldownKey(runtime.get().slot())),
                        nbt.getLong(runtime.get().sorcery().getChannelChannelCooldownKey(runtime.get().slot())));
                    case CHARGES_BASED -> {
                        int currentCharges = nbt.getInt(runtime.get().sorcery().getChargesKey(runtime.get().slot()));
                        int maxCharges = runtime.get().sorcery().getMaxCharges(player, runtime.get().slot());
                        // With full charges the ability reads as ready now. With 3 of 3 charges
                        // the result is the current tick. With 1 of 3 it is the stored restore
                        // tick.
                        yield currentCharges >= maxCharges
                            ? now
                            : nbt.getLong(runtime.get().sorcery().getChargesRestoreTickKey(runtime.get().slot()));
                    }
                    default -> nbt.getLong(runtime.get().sorcery().getCooldownKey(runtime.get().slot()));
                };
            }
        }
        return super.getTapOrChargeReadyTime(player, slot);
    }

    /**
     * Only the two tap-capable copy types have a separate tap deadline. Other types return 0,
     * which is at or before any game time.
     */
    @Override
    protected long getTapReadyTime(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                return switch (runtime.get().activationType()) {
                    case TAP_OR_CHARGE -> player.getPersistentData().getLong(
                        runtime.get().sorcery().getTapCooldownKey(runtime.get().slot()));
                    case TAP_OR_CHANNEL -> player.getPersistentData().getLong(
                        runtime.get().sorcery().getChannelTapCooldownKey(runtime.get().slot()));
                    default -> 0L;
                };
            }
        }
        return super.getTapReadyTime(player, slot);
    }

    /**
     * Mirror of getTapReadyTime for the charge or channel half of the two combined activation
     * types.
     */
    @Override
    protected long getChargeOrChannelReadyTime(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                return switch (runtime.get().activationType()) {
                    case TAP_OR_CHARGE -> player.getPersistentData().getLong(
                        runtime.get().sorcery().getChargeCooldownKey(runtime.get().slot()));
                    case TAP_OR_CHANNEL -> player.getPersistentData().getLong(
                        runtime.get().sorcery().getChannelChannelCooldownKey(runtime.get().slot()));
                    default -> 0L;
                };
            }
        }
        return super.getChargeOrChannelReadyTime(player, slot);
    }

    /**
     * Only CHARGES_BASED copies read the source's charge counter. Copies of other types, and no
     * copy at all, use the base lookup.
     */
    @Override
    protected int getCharges(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent() && runtime.get().activationType() == ActivationType.CHARGES_BASED) {
                return player.getPersistentData().getInt(
                    runtime.get().sorcery().getChargesKey(runtime.get().slot()));
            }
        }
        return super.getCharges(player, slot);
    }

    /**
     * A full stack of charges returns the current tick, so no restore countdown is shown.
     * Otherwise this returns the source's stored restore tick.
     */
    @Override
    protected long getNextChargeRestoreTick(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent() && runtime.get().activationType() == ActivationType.CHARGES_BASED) {
                CompoundTag nbt = player.getPersistentData();
                int currentCharges = nbt.getInt(runtime.get().sorcery().getChargesKey(runtime.get().slot()));
                int maxCharges = runtime.get().sorcery().getMaxCharges(player, runtime.get().slot());
                if (currentCharges >= maxCharges) {
                    return player.level().getGameTime();
                }
                return nbt.getLong(runtime.get().sorcery().getChargesRestoreTickKey(runtime.get().slot()));
            }
        }
        return super.getNextChargeRestoreTick(player, slot);
    }

    /**
     * The client answers from the mirror's own clock check. On the server, a runtime resolved from
     * NBT has already passed the gameTime < expiresAt test, so this comparison holds whenever the
     * branch is reached.
     */
    @Override
    protected boolean isTimedActiveForPlayer(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
            if (runtime.isPresent()) {
                if (player.level().isClientSide()) {
                    return ClientEntenCopyState.isActiveAt(player.level().getGameTime());
                }
                long expiresAt = player.getPersistentData().getLong(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK);
                return expiresAt > player.level().getGameTime();
            }
        }
        return super.isTimedActiveForPlayer(player, slot);
    }

    /**
     * The start tick is worked back from the expiry. An expiry of 2400 with a 400-tick duration
     * gives 2000, and an expiry of 300 clamps to 0. On the client, a mirror expiry of 0 or less
     * falls through to the NBT value.
     */
    @Override
    protected long getTimedStartTickForPlayer(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
            if (runtime.isPresent()) {
                if (player.level().isClientSide()) {
                    long expiresAt = ClientEntenCopyState.copiedExpiresAtTick;
                    if (expiresAt > 0) {
                        int duration = ClientEntenCopyState.copyDurationTicks > 0 ? ClientEntenCopyState.copyDurationTicks : 400;
                        return Math.max(0L, expiresAt - duration);
                    }
                }
                long expiresAt = player.getPersistentData().getLong(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK);
                if (expiresAt > 0) {
                    return Math.max(0L, expiresAt - 400L);
                }
            }
        }
        return super.getTimedStartTickForPlayer(player, slot);
    }

    /**
     * Helper method to reduce boilerplate when getting properties of copied abilities.
     * Applies a function to the copied ability's sorcery and slot, with a fallback if no copied ability exists
     * or the extraction throws an IllegalArgumentException.
     *
     * @param player The player with the copied ability
     * @param propertyExtractor A function that extracts a property from (sorcery, slot) pair
     * @param defaultValue Supplier for the fallback value
     * @param <T> The type of property being extracted
     * @return The extracted property from the copied ability, or the fallback value
     */
    private <T> T getCopiedAbilityProperty(Player player, 
                                           java.util.function.BiFunction<AbstractSorcery, AbilitySlot, T> propertyExtractor,
                                           java.util.function.Supplier<T> defaultValue) {
        // Resolution here is NBT-only. Only IllegalArgumentException from the extractor is
        // swallowed; any other exception propagates to the caller.
        java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
        if (runtime.isPresent()) {
            try {
                return propertyExtractor.apply(runtime.get().sorcery(), runtime.get().slot());
            } catch (IllegalArgumentException ignored) {
                // Fall through to default
            }
        }
        return defaultValue.get();
    }

    /**
     * The icon falls back in three steps: a radial-option item icon, then the source sorcery's HUD
     * icon for the copied slot, then Enten's own Utility icon. A null or empty stack at any step
     * moves on to the next.
     */
    public ItemStack getUtilityIconForPlayer(Player player) {
        java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
        if (runtime.isPresent()) {
            ItemStack radialIcon = getCopiedRadialOptionIcon(runtime.get());
            if (radialIcon != null && !radialIcon.isEmpty()) {
                return radialIcon;
            }
            ItemStack slotIcon = getCopiedSlotIcon(runtime.get().sorceryView(), runtime.get().slot());
            if (slotIcon != null && !slotIcon.isEmpty()) {
                return slotIcon;
            }
        }
        return getHudInfo().getUtilityIcon();
    }

    /**
     * When a radial-option icon applies this returns null, so callers get no texture alongside
     * that item icon. Otherwise it returns the source slot's texture, or Enten's Utility texture
     * when the source has none.
     */
    public net.minecraft.resources.ResourceLocation getUtilityTextureForPlayer(Player player) {
        java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
        if (runtime.isPresent()) {
            ItemStack radialIcon = getCopiedRadialOptionIcon(runtime.get());
            if (radialIcon != null && !radialIcon.isEmpty()) {
                return null;
            }
            net.minecraft.resources.ResourceLocation texture = getCopiedSlotTexture(runtime.get().sorceryView(), runtime.get().slot());
            if (texture != null) {
                return texture;
            }
        }
        return getHudInfo().getUtilityTexture();
    }

    /**
     * The switch covers every slot. A sorcery without HUD info yields an empty stack, so
     * getUtilityIconForPlayer falls back.
     */
    private ItemStack getCopiedSlotIcon(ISorcery sorcery, AbilitySlot slot) {
        SorceryHudInfo hudInfo = sorcery.getHudInfo();
        if (hudInfo == null) {
            return ItemStack.EMPTY;
        }
        return switch (slot) {
            case PRIMARY -> hudInfo.getPrimaryIcon();
            case SECONDARY -> hudInfo.getSecondaryIcon();
            case UTILITY -> hudInfo.getUtilityIcon();
            case SPECIAL -> hudInfo.getSpecialIcon();
            case SUPPORTIVE_1 -> hudInfo.getSupportive1Icon();
            case SUPPORTIVE_2 -> hudInfo.getSupportive2Icon();
        };
    }

    /**
     * Texture counterpart of getCopiedSlotIcon. Here a missing HUD info gives null rather than an
     * empty value.
     */
    private net.minecraft.resources.ResourceLocation getCopiedSlotTexture(ISorcery sorcery, AbilitySlot slot) {
        SorceryHudInfo hudInfo = sorcery.getHudInfo();
        if (hudInfo == null) {
            return null;
        }
        return switch (slot) {
            case PRIMARY -> hudInfo.getPrimaryTexture();
            case SECONDARY -> hudInfo.getSecondaryTexture();
            case UTILITY -> hudInfo.getUtilityTexture();
            case SPECIAL -> hudInfo.getSpecialTexture();
            case SUPPORTIVE_1 -> hudInfo.getSupportive1Texture();
            case SUPPORTIVE_2 -> hudInfo.getSupportive2Texture();
        };
    }

    /**
     * Option icons exist only when the copy's source is Enten's own Secondary slot with a stored
     * radial option. The recognised options are "shred", "power_slash" and "centipede". Any other
     * case yields an empty stack, so callers fall back to the slot icon.
     */
    private ItemStack getCopiedRadialOptionIcon(CopiedAbilityRuntime runtime) {
        if (runtime.activationType() != ActivationType.RADIAL_MENU || runtime.radialOptionId() == null || runtime.radialOptionId().isBlank()) {
            return ItemStack.EMPTY;
        }

        String sourceSorceryId = runtime.sorcery().getId();
        if (!"Enten".equals(sourceSorceryId) || runtime.slot() != AbilitySlot.SECONDARY) {
            return ItemStack.EMPTY;
        }

        return switch (runtime.radialOptionId()) {
            case "shred" -> new ItemStack(Items.FEATHER);
            case "power_slash" -> new ItemStack(Items.IRON_SWORD);
            case "centipede" -> new ItemStack(Items.SPIDER_EYE);
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Builds the Utility entry for the ability GUI. Without a copy it uses Enten's own Utility
     * entry, or the hard-coded Red Stance fallback when that entry is missing.
     */
    public SorceryGuiInfo.AbilityInfo getUtilityAbilityInfoForPlayer(Player player) {
        java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntimeForContext(player);
        if (runtime.isEmpty()) {
            return findAbilityInfoForSlot(getGuiInfo(), AbilitySlot.UTILITY)
                .orElseGet(() -> new SorceryGuiInfo.AbilityInfo(
                    getHudInfo().getUtilityIcon(),
                    getHudInfo().getUtilityTexture(),
                    "kagurabachi_craft.sorcery.enten.ability.aka_red.name",
                    "R + Shift",
                    "kagurabachi_craft.sorcery.enten.ability.aka_red.description",
                    "300.0 SE",
                    "10.0s",
                    AbilitySlot.UTILITY
                ));
        }

        // sourceInfo is null when the source has no GUI info or no entry for the copied slot. In
        // that case name and description fall back to Red Stance's keys, and cost and cooldown are
        // formatted from the source Ability. The keybind label and slot always stay those of
        // Enten's Utility.
        SorceryGuiInfo.AbilityInfo sourceInfo = findAbilityInfoForSlot(runtime.get().sorceryView().getGuiInfo(), runtime.get().slot()).orElse(null);
        java.util.Optional<Ability> sourceAbility = runtime.get().sorceryView().getAbility(runtime.get().slot());
        ItemStack icon = getUtilityIconForPlayer(player);

        return new SorceryGuiInfo.AbilityInfo(
            icon,
            sourceInfo != null ? sourceInfo.getIconTexture() : null,
            sourceInfo != null ? sourceInfo.getName() : "kagurabachi_craft.sorcery.enten.ability.aka_red.name",
            "R + Shift",
            sourceInfo != null ? sourceInfo.getDescription() : "kagurabachi_craft.sorcery.enten.ability.aka_red.description",
            sourceInfo != null ? sourceInfo.getCost() : sourceAbility.map(ability -> formatCost(ability.cost(), ability.activationType())).orElse("0 SE"),
            sourceInfo != null ? sourceInfo.getCooldown() : sourceAbility.map(ability -> formatCooldown(ability.cooldownTicks(), ability.activationType())).orElse("0s"),
            AbilitySlot.UTILITY
        );
    }

    /**
     * This prefers the first entry whose declared slot matches. If none matches, it falls back to
     * the entry at the slot's ordinal position in the list. A null entry at that position gives
     * empty.
     */
    private java.util.Optional<SorceryGuiInfo.AbilityInfo> findAbilityInfoForSlot(SorceryGuiInfo guiInfo, AbilitySlot slot) {
        if (guiInfo == null || slot == null) {
            return java.util.Optional.empty();
        }

        for (SorceryGuiInfo.AbilityInfo abilityInfo : guiInfo.getAbilities()) {
            if (abilityInfo != null && abilityInfo.getSlot() == slot) {
                return java.util.Optional.of(abilityInfo);
            }
        }

        java.util.List<SorceryGuiInfo.AbilityInfo> abilities = guiInfo.getAbilities();
        int index = slot.ordinal();
        if (index >= 0 && index < abilities.size()) {
            return java.util.Optional.ofNullable(abilities.get(index));
        }

        return java.util.Optional.empty();
    }

    /**
     * Activation types that drain SE while held or toggled get a per-tick suffix, and %.0f rounds
     * to whole numbers. A TOGGLE cost of 10.0 gives "10 SE/tick", and a CLICK cost of 200.0 gives
     * "200 SE". TAP_OR_CHARGE and TAP_OR_CHANNEL are not treated the same way: TAP_OR_CHARGE shows
     * a flat cost, while TAP_OR_CHANNEL gets the per-tick suffix.
     */
    private String formatCost(double cost, ActivationType activationType) {
        if (activationType == ActivationType.TOGGLE || activationType == ActivationType.CHANNEL || activationType == ActivationType.CHARGE || activationType == ActivationType.DYNAMIC_CHARGE || activationType == ActivationType.TAP_OR_CHANNEL) {
            return String.format("%.0f SE/tick", cost);
        }
        return String.format("%.0f SE", cost);
    }

    /**
     * Ticks are converted to seconds at 20 per second, so 30 gives "1.5s" and 200 gives "10.0s".
     * Toggles show "Toggle" whatever their cooldown.
     */
    private String formatCooldown(int cooldownTicks, ActivationType activationType) {
        if (activationType == ActivationType.TOGGLE) {
            return "Toggle";
        }
        return String.format("%.1fs", cooldownTicks / 20.0f);
    }
    
    // ========================
    // Helper Methods
    // ========================
    
    private boolean canUseEntenAbility(Player player) {
        // Either hand qualifies. A stack without the sheathed component counts as unsheathed
        // through the default of 0, and any non-zero value blocks use.
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        
        // Enten must be held unsheathed in either hand
        return (mainHand.is(KagurabachiCraftModItems.ENTEN.get()) && 
                mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0)
            || (offHand.is(KagurabachiCraftModItems.ENTEN.get()) && 
                offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0);
    }
    
    /**
     * Looser check than canUseEntenAbility: an Enten item anywhere in the inventory counts,
     * sheathed or not.
     */
    private boolean hasEnten(Player player) {
        return player.getInventory().hasAnyOf(Set.of(KagurabachiCraftModItems.ENTEN.get()));
    }

    // ========================
    // Override Methods for Dynamic HUD/Ability Resolution
    // ========================

    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // A live copy takes over the Utility check completely through isCopiedUtilityAbilityReady.
        // That path skips the base preconditions and the fish cap below.
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                return isCopiedUtilityAbilityReady(player, runtime.get());
            }
        }

        // Check common preconditions first
        if (!super.isAbilityUsable(player, slot)) {
            return false;
        }
        
        // All Enten abilities require Enten to be present
        if (slot == AbilitySlot.PRIMARY || slot == AbilitySlot.SECONDARY) {
            return canUseEntenAbility(player);
        }
        
        // Supportive 1 (Create Kuro Fish): also check max fish limit
        if (slot == AbilitySlot.SUPPORTIVE_1) {
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            CompoundTag nbt = player.getPersistentData();
            // The fish cap grows by one every four sorcery levels through integer division. Level
            // 0 allows 2 fish, level 7 allows 3, and level 8 allows 4.
            int maxFish = 2 + vars.sorceryLevel / 4;
            int currentFish = nbt.getInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT);
            
            if (currentFish >= maxFish) return false;
        }
        
        // Remaining slots also require Enten in hand
        return canUseEntenAbility(player);
    }

    /**
     * Readiness of a copied ability is checked against the source sorcery's own cooldown and
     * charge state. It also requires that the Utility slot is allowed, that the player is not
     * webbed, and that Enten is in hand.
     */
    private boolean isCopiedUtilityAbilityReady(Player player, CopiedAbilityRuntime runtime) {
        if (!PlayerActionFlags.isSorcerySlotAllowed(player, AbilitySlot.UTILITY)) {
            return false;
        }

        return !player.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)
            && canUseEntenAbility(player)
            && runtime.sorceryView().getAbility(runtime.slot())
                .map(sourceAbility -> {
                    // Creative players skip the SE check. Everyone else needs at least the source
                    // ability's listed cost.
                    if (!player.isCreative()) {
                        double currentSe = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE;
                        if (currentSe < sourceAbility.cost()) {
                            return false;
                        }
                    }

                    ActivationType sourceActivation = runtime.activationType();
                    long now = player.level().getGameTime();
                    if (sourceActivation == ActivationType.TAP_OR_CHARGE || sourceActivation == ActivationType.TAP_OR_CHANNEL) {
                        long tapReadyTick = runtime.sorcery().getAbilityTapReadyTickForPlayer(player, runtime.slot());
                        long chargeOrChannelReadyTick = runtime.sorcery().getAbilityChargeOrChannelReadyTickForPlayer(player, runtime.slot());
                        // Either half being ready is enough. With now=1000, tap ready at 1050 and
                        // charge ready at 980, the copy is usable.
                        return now >= tapReadyTick || now >= chargeOrChannelReadyTick;
                    }

                    long readyTick = runtime.sorcery().getAbilityReadyTickForPlayer(player, runtime.slot());
                    if (now < readyTick) {
                        return false;
                    }

                    // Past the cooldown, a CHARGES_BASED copy still needs at least one stored
                    // charge on the source's key.
                    if (sourceActivation == ActivationType.CHARGES_BASED) {
                        int currentCharges = player.getPersistentData().getInt(runtime.sorcery().getChargesKey(runtime.slot()));
                        return currentCharges > 0;
                    }

                    return true;
                })
                .orElse(false);
    }
    
    /**
     * A live copy routes every phase away from Enten's own Utility. Only PRESS is checked for
     * usability, so a RELEASE or other phase for an activation already under way still goes
     * through.
     */
    @Override
    public void triggerAbility(Player player, AbilitySlot slot, Ability.ActivationPhase phase) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                if (phase == Ability.ActivationPhase.PRESS && !isAbilityUsable(player, slot)) {
                    player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
                    return;
                }

                // A radial copy acts on PRESS alone. Other phases are dropped, because
                // executeCopiedRadialTap sends PRESS and RELEASE itself.
                if (runtime.get().activationType() == ActivationType.RADIAL_MENU) {
                    if (phase == Ability.ActivationPhase.PRESS) {
                        executeCopiedRadialTap(player, runtime.get());
                    }
                    return;
                }

                // Calling triggerAbility on this with Utility would re-enter this override,
                // resolve the same copy and recurse without end. A copy of Enten's own Utility
                // therefore goes to the base implementation.
                if (runtime.get().sorcery() == this && runtime.get().slot() == AbilitySlot.UTILITY) {
                    super.triggerAbility(player, slot, phase);
                    return;
                }

                // Every other copy runs through the source sorcery under its own slot, so that
                // sorcery's cooldown, charge and SE handling applies.
                runtime.get().sorcery().triggerAbility(player, runtime.get().slot(), phase);
                return;
            }
        }

        super.triggerAbility(player, slot, phase);
    }

    /**
     * Whether damage interrupts a copied ability is decided by the source sorcery for the copied
     * slot.
     */
    @Override
    public boolean isAbilityInterruptibleByDamage(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                return runtime.get().sorcery().isAbilityInterruptibleByDamage(player, runtime.get().slot());
            }
        }

        return super.isAbilityInterruptibleByDamage(player, slot);
    }

    /**
     * Runtime activity of a copied ability is likewise decided by the source sorcery for the
     * copied slot.
     */
    @Override
    public boolean isAbilityRuntimeActiveForPlayer(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                return runtime.get().sorcery().isAbilityRuntimeActiveForPlayer(player, runtime.get().slot());
            }
        }

        return super.isAbilityRuntimeActiveForPlayer(player, slot);
    }

    /**
     * Uses the same self-copy guard as triggerAbility, so interrupting a copy of Enten's own
     * Utility does not loop back into this override.
     */
    @Override
    public void interruptAbility(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.UTILITY) {
            java.util.Optional<CopiedAbilityRuntime> runtime = getCopiedAbilityRuntime(player);
            if (runtime.isPresent()) {
                if (runtime.get().sorcery() == this && runtime.get().slot() == AbilitySlot.UTILITY) {
                    super.interruptAbility(player, slot);
                } else {
                    runtime.get().sorcery().interruptAbility(player, runtime.get().slot());
                }
                return;
            }
        }

        super.interruptAbility(player, slot);
    }

    /**
     * A null or blank option does nothing. Otherwise the source's last-selection entry for that
     * slot is overwritten with the copied option, then PRESS and RELEASE are sent back to back, so
     * one key press drives the source's radial ability with that option.
     */
    private void executeCopiedRadialTap(Player player, CopiedAbilityRuntime runtime) {
        String selectedOptionId = runtime.radialOptionId();
        if (selectedOptionId == null || selectedOptionId.isBlank()) {
            return;
        }

        player.getPersistentData().putString(
            SorceryNbtKeys.radialMenuLastSelection(runtime.sorcery().getId(), runtime.slot()),
            selectedOptionId
        );
        runtime.sorcery().triggerAbility(player, runtime.slot(), Ability.ActivationPhase.PRESS);
        runtime.sorcery().triggerAbility(player, runtime.slot(), Ability.ActivationPhase.RELEASE);
    }

    // ========================
    // Ability Definitions
    // ========================
    
    @Override
    protected void defineAbilities() {
        // PRIMARY: Black Rays
        // Cost: 200 SE, Cooldown: 1.5s (30 ticks)
        registerAbility(new Ability(
            AbilitySlot.PRIMARY,
            ActivationType.CLICK,
            200.0, // SE cost
            30, // 1.5s cooldown
            (player, phase, choice) -> {
                // The action re-checks Enten in hand itself, so it does nothing if invoked without
                // Enten in hand. Only PRESS runs the procedure.
                if (!canUseEntenAbility(player)) return;
                
                if (phase == Ability.ActivationPhase.PRESS) {
                    ExecuteEntenPrimaryProcedure.execute(player);
                }
            }
        ));
        
        // SECONDARY: Shark (via ExecuteEntenShredProcedure)
        // Cost: 1000 SE, Cooldown: 6s (120 ticks)
        registerAbility(new Ability(
            AbilitySlot.SECONDARY,
            ActivationType.CLICK,
            1000.0,
            120, // 6s cooldown
            (player, phase, choice) -> {
                if (!canUseEntenAbility(player)) return;
                
                if (phase == Ability.ActivationPhase.PRESS) {
                    // Nishiki's on-flag is read at the moment of the press and handed to the Shark
                    // procedure together with a frame count of 8.
                    CompoundTag nbt = player.getPersistentData();
                    // Nishiki state is passed on to the Shark procedure
                    boolean isNishikiActive = nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE);
                    int expectedFrames = 8;
                    ExecuteEntenShredProcedure.execute(player, expectedFrames, isNishikiActive);
                }
            }
        ));
        
        // UTILITY: Red Stance
        // Cost: 300 SE, Cooldown: 10s (200 ticks)
        registerAbility(new Ability(
            AbilitySlot.UTILITY,
            ActivationType.TAP_OR_CHARGE,
            300.0,  // Base cost
            200, // 10s cooldown
            (player, phase, choice) -> {
                // Every phase is forwarded unchanged, unlike the click abilities, since a
                // TAP_OR_CHARGE activation involves both press and release.
                if (!canUseEntenAbility(player)) return;
                
                // Route to utility procedure which handles Red Stance
                ExecuteEntenUtilityProcedure.execute(player, phase);
            }
        ));
        
        // SUPPORTIVE 1: Create Kuro Fish
        registerAbility(new Ability(
            AbilitySlot.SUPPORTIVE_1,
            ActivationType.CLICK,
            100.0, // SE cost
            5, // 5 tick cooldown
            (player, phase, choice) -> {
                // Fish creation only needs Enten in the inventory
                if (!hasEnten(player)) return;
                
                // The fish count cap is enforced in isAbilityUsable, not here. This action only
                // checks that Enten is somewhere in the inventory.
                if (phase == Ability.ActivationPhase.PRESS) {
                    ExecuteEntenSupportiveSkill1Procedure.execute(player);
                }
            }
        ));
        
        // ========================
        // SPECIAL: Nishiki (Damage Buff Toggle)
        // ========================
        // Toggle-style ability with persistent state management
        // - Applies/removes attribute modifiers for damage and speed bonus
        registerAbility(new Ability(
            AbilitySlot.SPECIAL,
            ActivationType.TOGGLE, // Always toggle mode
            10.0, // 10 SE/tick - drained in handleNishikiTick
            0, // No cooldown
            (player, phase, choice) -> {
                // The 10 SE listed as the cost is taken every tick in handleNishikiTick, not by
                // the toggle press.
                handleSpecialToggle(player, phase);
            }
        ));

        // Nishiki Support: a toggle with 15 SE drained per tick by handleNishikiSupportTick and no
        // cooldown. It is handled by handleSupportive2Toggle.
        registerAbility(new Ability(
            AbilitySlot.SUPPORTIVE_2,
            ActivationType.TOGGLE,
            15.0,
            0,
            (player, phase, choice) -> {
                handleSupportive2Toggle(player, phase);
            }
        ));
    }
    
    /**
     * Handle Special toggle (Nishiki) activation and deactivation.
     */
    private void handleSpecialToggle(Player player, Ability.ActivationPhase phase) {
        // Require Enten in hand to activate; deactivation is always allowed
        if (!canUseEntenAbility(player) && !player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE)) return;
        
        // Only PRESS flips the state, so the release of the same key leaves it unchanged.
        if (phase != Ability.ActivationPhase.PRESS) return;
        
        CompoundTag nbt = player.getPersistentData();
        boolean isActive = nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE);
        
        // Deactivation sets the flag to false, removes the speed and damage modifiers and the
        // power source, and stops the afterimage trail on the player's own client. It then
        // discards the decoration fish.
        if (isActive) {
            // Deactivate
            nbt.putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE, false);
            player.sendSystemMessage(Component.translatable(
            "message.kagurabachi_craft.enten.nishiki_deactivated"));
            removeNishikiEffects(player);
            
            // Stop after image effect for this player
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            var packet = new net.mcreator.kagurabachicraft.network.visual.StopAfterImagePacket(player.getId());
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, packet);
            }

            // Discard the decoration fish
            if (nbt.hasUUID(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID) && player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                // getEntity returns null when the fish is not loaded. The stored UUID is removed
                // either way, so a fish that is not loaded is no longer tracked.
                Entity fish = serverLevel.getEntity(nbt.getUUID(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID));
                if (fish != null) {
                    fish.discard();
                }
                nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID); // Clear UUID
            }
        } else {
            // Check cost before activation
            if (!canAfford(player, getAbility(AbilitySlot.SPECIAL).orElse(null), false)) return;

            // Reached only when canAfford accepted the Special ability's cost. If it does not, the
            // press does nothing and sends no message.
            nbt.putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE, true);
            player.sendSystemMessage(Component.translatable(
            "message.kagurabachi_craft.enten.nishiki_activated"));
            // applyNishikiEffects also sets the active flag again and starts the power modifier,
            // so both are in place before the first tick.
            applyNishikiEffects(player);
            // Visual: orange afterimage trail while Nishiki is active
            var cfg = new net.mcreator.kagurabachicraft.client.visual.AfterImageConfig(
            20, 1,
            new net.minecraft.world.phys.Vec3(1.0, 0.8, 0.0),
            0.8f,
            10);
            // The trail is created with a duration of Integer.MAX_VALUE. Deactivation sends
            // StopAfterImagePacket to end it.
            AfterImageEffects.createDash(player, cfg, Integer.MAX_VALUE);

            // Spawn visible Nishiki decoration fish near player
            if (player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                // Server only. The fish is placed one block along X, half a block along Z and at
                // half the player's height. AI, sound, damage and gravity are turned off, and it
                // is tagged as a decoration with its owner's UUID. Its own UUID is saved so that
                // deactivation can find it.
                var nishikiFish = KagurabachiCraftModEntities.NISHIKI_FISH.get().create(serverLevel);
                if (nishikiFish != null) {
                    nishikiFish.tame(player);
                    nishikiFish.moveTo(player.getX() + 1, player.getY() + player.getBbHeight() * 0.5, player.getZ() + 0.5, 0, 0);
                    // Disable AI/physics for decoration
                    nishikiFish.setNoAi(true);
                    nishikiFish.setSilent(true);
                    nishikiFish.setInvulnerable(true);
                    nishikiFish.setNoGravity(true);
                    nishikiFish.getPersistentData().putBoolean(SorceryNbtKeys.ENTEN_IS_NISHIKI_DECORATION_FISH, true);
                    nishikiFish.getPersistentData().putUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID, player.getUUID());
                    serverLevel.addFreshEntity(nishikiFish);
                    nbt.putUUID(SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID, nishikiFish.getUUID());
                }
            }
        }
    }

    /**
     * Same flow as handleSpecialToggle, but it uses the support flag, the support fish key, the
     * support modifiers and a different trail colour vector.
     */
    private void handleSupportive2Toggle(Player player, Ability.ActivationPhase phase) {
        if (!canUseEntenAbility(player) && !player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE)) return;
        if (phase != Ability.ActivationPhase.PRESS) return;

        CompoundTag nbt = player.getPersistentData();
        boolean isActive = nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE);

        if (isActive) {
            nbt.putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE, false);
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.enten.nishiki_support_deactivated"));
            removeNishikiSupportEffects(player);

            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            var packet = new net.mcreator.kagurabachicraft.network.visual.StopAfterImagePacket(player.getId());
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, packet);
            }

            if (nbt.hasUUID(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID) && player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                Entity fish = serverLevel.getEntity(nbt.getUUID(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID));
                if (fish != null) {
                    fish.discard();
                }
                nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID);
            }
        } else {
            // Activation needs Supportive 2's cost to pass canAfford. If it fails, the press does
            // nothing.
            if (!canAfford(player, getAbility(AbilitySlot.SUPPORTIVE_2).orElse(null), false)) return;

            nbt.putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE, true);
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.enten.nishiki_support_activated"));
            applyNishikiSupportEffects(player);

            var cfg = new net.mcreator.kagurabachicraft.client.visual.AfterImageConfig(
            20, 1,
            new net.minecraft.world.phys.Vec3(0.0, 1.0, 0.5),
            0.8f,
            10);
            AfterImageEffects.createDash(player, cfg, Integer.MAX_VALUE);

            if (player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                var nishikiFish = KagurabachiCraftModEntities.NISHIKI_FISH.get().create(serverLevel);
                if (nishikiFish != null) {
                    nishikiFish.tame(player);
                    nishikiFish.moveTo(player.getX() + 1, player.getY() + player.getBbHeight() * 0.5, player.getZ() + 0.5, 0, 0);
                    nishikiFish.setNoAi(true);
                    nishikiFish.setSilent(true);
                    nishikiFish.setInvulnerable(true);
                    nishikiFish.setNoGravity(true);
                    nishikiFish.getPersistentData().putBoolean(SorceryNbtKeys.ENTEN_IS_NISHIKI_DECORATION_FISH, true);
                    nishikiFish.getPersistentData().putUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID, player.getUUID());
                    serverLevel.addFreshEntity(nishikiFish);
                    nbt.putUUID(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID, nishikiFish.getUUID());
                }
            }
        }
    }
    
    /**
     * Apply Nishiki damage and move speed bonus attributes.
     */
    private void applyNishikiEffects(Player player) {
        AttributeInstance speedAttribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance damageAttribute = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // The combat mode scalar scales both bonuses. With a scalar of 0.8, speed gets +0.4 and
        // damage +0.24.
        float scalar = CombatConditionRuntime.getModeEffectivenessScalar(player);

        if (speedAttribute != null) {
            // Removing first lets the amount be updated every tick as the scalar changes. In
            // vanilla, adding a modifier whose ID is already on the attribute throws instead.
            speedAttribute.removeModifier(NISHIKI_SPEED_MODIFIER_ID);
            // ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + amount). A base speed of 0.1
            // with 0.5 becomes 0.15 when no other modifiers apply.
            speedAttribute.addPermanentModifier(new AttributeModifier(
            NISHIKI_SPEED_MODIFIER_ID,
            0.5 * scalar, // 50% movement speed bonus
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        if (damageAttribute != null) {
            damageAttribute.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID);
            damageAttribute.addPermanentModifier(new AttributeModifier(
            NISHIKI_DAMAGE_MODIFIER_ID,
            0.3 * scalar, // 30% damage bonus
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        // Setting the flag and refreshing power here means one call from either the toggle or the
        // tick leaves the full Nishiki state in place.
        player.getPersistentData().putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE, true);
        refreshNishikiPower(player, player.level().getGameTime());
    }

    /**
     * The speed bonus is +20% times the scalar, and armor gets a flat +5 times the scalar. The
     * speed modifier uses the same ID as Nishiki's. With both toggles on, onTick applies support
     * after Nishiki, so the support amount is the one that remains.
     */
    private void applyNishikiSupportEffects(Player player) {
        AttributeInstance speedAttribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance armorAttribute = player.getAttribute(Attributes.ARMOR);
        float scalar = CombatConditionRuntime.getModeEffectivenessScalar(player);

        if (speedAttribute != null) {
            speedAttribute.removeModifier(NISHIKI_SPEED_MODIFIER_ID);
            speedAttribute.addPermanentModifier(new AttributeModifier(
            NISHIKI_SPEED_MODIFIER_ID,
            0.2 * scalar,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        if (armorAttribute != null) {
            armorAttribute.removeModifier(NISHIKI_ARMOR_MODIFIER_ID);
            armorAttribute.addPermanentModifier(new AttributeModifier(
            NISHIKI_ARMOR_MODIFIER_ID,
            5.0 * scalar,
            AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * Only speed, damage and the "enten_nishiki" power source are removed. The armor modifier is
     * left to removeNishikiSupportEffects and to the timed expiry in onTick.
     */
    private void removeNishikiEffects(Player player) {
        AttributeInstance speedAttribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance damageAttribute = player.getAttribute(Attributes.ATTACK_DAMAGE);

        if (speedAttribute != null) {
            speedAttribute.removeModifier(NISHIKI_SPEED_MODIFIER_ID);
        }

        if (damageAttribute != null) {
            damageAttribute.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID);
        }

        PowerModifierEngine.clearSource(player, "enten_nishiki");
    }

    /**
     * Absorption and regeneration are removed whole, including instances from any other source.
     */
    private void removeNishikiSupportEffects(Player player) {
        AttributeInstance speedAttribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance armorAttribute = player.getAttribute(Attributes.ARMOR);

        if (speedAttribute != null) {
            speedAttribute.removeModifier(NISHIKI_SPEED_MODIFIER_ID);
        }

        if (armorAttribute != null) {
            armorAttribute.removeModifier(NISHIKI_ARMOR_MODIFIER_ID);
        }

        player.removeEffect(MobEffects.ABSORPTION);
        player.removeEffect(MobEffects.REGENERATION);
    }
    
    /**
     * Consume one fish and play effects.
     * Targets the nearest fish owned by this player to avoid accidentally consuming another player's fish.
     */
    private void consumeOneFish(Player player, CompoundTag nbt) {
        // Creative players keep their fish, and the client never changes fish entities or the
        // counter.
        if (player.isCreative() || player.level().isClientSide()) return;

        // The search box reaches 64 blocks past the player's bounding box on each side. Only fish
        // whose stored owner UUID equals the player's are candidates, and the nearest one by
        // squared distance is taken.
        player.level().getEntitiesOfClass(KuroFishEntity.class, player.getBoundingBox().inflate(64),
            fish -> player.getUUID().equals(fish.getPersistentData().getUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID)))
            .stream()
            .min(java.util.Comparator.comparing(fish -> fish.distanceToSqr(player)))
            .ifPresent(fishToConsume -> {
                if (player.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.SQUID_INK, fishToConsume.getX(), fishToConsume.getY(), fishToConsume.getZ(), 20, 0.2, 0.2, 0.2, 0.1);
                }
                player.level().playSound(null, fishToConsume.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 0.5f, 1.8f);
                fishToConsume.discard();
                // The counter drops by one only when a fish was actually found and discarded.
                nbt.putInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT, nbt.getInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT) - 1);
            });
    }

    /**
     * Removes up to the given number of the player's nearest Kuro fish with particle and sound effects.
     * Only affects fish owned by this player.
     */
    private void removeFishFromWorld(Player player, int count) {
        // Unlike consumeOneFish, this leaves ENTEN_KURO_FISH_COUNT unchanged, so callers must
        // adjust it. A count of 0 removes nothing. A negative count makes Stream.limit throw
        // IllegalArgumentException.
        if (player.isCreative() || player.level().isClientSide()) return;

        player.level().getEntitiesOfClass(KuroFishEntity.class, player.getBoundingBox().inflate(64),
            fish -> player.getUUID().equals(fish.getPersistentData().getUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID)))
            .stream()
            .sorted(java.util.Comparator.comparing(fish -> fish.distanceToSqr(player)))
            .limit(count)
            .toList()
            .forEach(fish -> {
                if (player.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.SQUID_INK, fish.getX(), fish.getY(), fish.getZ(), 20, 0.2, 0.2, 0.2, 0.1);
                }
                player.level().playSound(null, fish.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 0.5f, 1.8f);
                fish.discard();
            });
    }
    
    // ========================
    // Tick Handler
    // ========================
    
    @Override
    public void onTick(Player player) {
        // Runs before anything else in the tick. All later steps that resolve the copy therefore
        // work on the state this call leaves behind.
        ExecuteEntenUtilityProcedure.checkClearCopiedAbility(player);
        super.onTick(player); // Call base class tick handling

        CompoundTag nbt = player.getPersistentData();
        long gameTime = player.level().getGameTime();
        
        // Tick the copied sorcery with HUD sync suppressed
        java.util.Optional<CopiedAbilityRuntime> copiedRuntime = getCopiedAbilityRuntime(player);
        // The copied sorcery gets its own tick unless it is Enten itself, whose tick is this
        // method.
        if (copiedRuntime.isPresent() && copiedRuntime.get().sorcery() != this) {
            // The suppression flag is set for the copied sorcery's tick and then restored. It
            // stays true if it was already set before, and otherwise the key is removed, whatever
            // the copied tick did to it.
            boolean hadSuppression = nbt.getBoolean("kbc_sorcery_hud_sync_suppressed");
            nbt.putBoolean("kbc_sorcery_hud_sync_suppressed", true);
            copiedRuntime.get().sorcery().onTick(player);
            if (hadSuppression) {
                nbt.putBoolean("kbc_sorcery_hud_sync_suppressed", true);
            } else {
                nbt.remove("kbc_sorcery_hud_sync_suppressed");
            }
        }
        
        // Remove timed Nishiki buff modifiers once the buff has expired
        if (nbt.contains(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK) && gameTime > nbt.getLong(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK)) {
            nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK);
            Optional.ofNullable(player.getAttribute(Attributes.MOVEMENT_SPEED)).ifPresent(attr -> attr.removeModifier(NISHIKI_SPEED_MODIFIER_ID));
            Optional.ofNullable(player.getAttribute(Attributes.ATTACK_DAMAGE)).ifPresent(attr -> attr.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID));
            Optional.ofNullable(player.getAttribute(Attributes.ARMOR)).ifPresent(attr -> attr.removeModifier(NISHIKI_ARMOR_MODIFIER_ID));
        }
        
        // Handle Nishiki toggle ticking
        if (nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE)) {
            handleNishikiTick(player);
        }

        if (nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE)) {
            handleNishikiSupportTick(player);
        }

        // While either toggle is on, the Magatsumi cleanse runs every server tick in a 4.5-block
        // radius around the player.
        if ((nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE) || nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE))
            && player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiWitherEnvironmentRuntime.cleanseNishikiAround(
                serverLevel, player.position(), 4.5D);
        }
        
        // End Red Stance once its end tick has passed
        if (nbt.getBoolean(SorceryNbtKeys.ENTEN_RED_STANCE_ACTIVE)) {
            // Red Stance ends at its end tick itself, so with an end tick of 800 it ends at tick
            // 800. This differs from the strict test used for the Nishiki buff above.
            long endTime = nbt.getLong(SorceryNbtKeys.ENTEN_RED_STANCE_END_TICK);
            if (gameTime >= endTime) {
                // Auto-end Red Stance if duration expires
                ExecuteEntenUtilityProcedure.endRedStance(player, false);
            }
        }
    }
    
    /**
     * Handle Nishiki ongoing tick (SE cost, fatigue, buff refresh).
     */
    private void handleNishikiTick(Player player) {
        // The drain uses the Special ability's cost, which is 10 SE per tick. If the ability
        // cannot be found, the drain is skipped but the effects are still applied.
        Optional<Ability> ability = getAbility(AbilitySlot.SPECIAL);
        if (ability.isPresent()) {
            // When SE runs out, handleSpecialToggle is called with PRESS. Because the flag is
            // still set, its guard passes even without Enten in hand, and the call switches
            // Nishiki off. The early return skips fatigue and the reapply.
            if (!canAfford(player, ability.get(), true)) {
                // Cannot afford - force deactivation
                handleSpecialToggle(player, Ability.ActivationPhase.PRESS);
                return;
            }
            consumeSE(player, ability.get().cost());
        }

        CombatConditionRuntime.addModeFatigue(player, 1.5F, player.level().getGameTime());
        applyNishikiEffects(player);
        refreshNishikiPower(player, player.level().getGameTime());
    }

    /**
     * The power source is cleared and then re-added with 50 times the mode scalar for 10 ticks
     * from now. Because it is refreshed every active tick, it lasts about 10 ticks past the last
     * refresh.
     */
    private void refreshNishikiPower(Player player, long now) {
        PowerModifierEngine.clearSource(player, "enten_nishiki");
        PowerModifierEngine.addTimedModifier(
        player,
        "enten_nishiki",
        50.0F * CombatConditionRuntime.getModeEffectivenessScalar(player),
        10L,
        now
        );
    }

    private void handleNishikiSupportTick(Player player) {
        Optional<Ability> ability = getAbility(AbilitySlot.SUPPORTIVE_2);
        if (ability.isPresent()) {
            if (!canAfford(player, ability.get(), true)) {
                handleSupportive2Toggle(player, Ability.ActivationPhase.PRESS);
                return;
            }
            consumeSE(player, ability.get().cost());
        }

        // Fatigue grows 1.3 per tick, less than Nishiki's 1.5. The modifiers are reapplied so the
        // current scalar is used.
        CombatConditionRuntime.addModeFatigue(player, 1.3F, player.level().getGameTime());
        applyNishikiSupportEffects(player);

        int fatigueTier = CombatConditionRuntime.getFatigueTier(player);
        // The effects last 40 ticks and are renewed every tick, so they persist while support is
        // on. Absorption's amplifier falls with fatigue tier: tier 1 gives amplifier 3 and tier 4
        // or higher gives 0. Regeneration's amplifier is max(0, -tier), which is 0 for any tier of
        // 0 or more.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 40, Math.max(0, 4 - fatigueTier), false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, Math.max(0, 0 - fatigueTier), false, false, true));
    }
    
    // ========================
    // Utility Methods
    // ========================
    
    /**
     * Check if the player has Nishiki currently active.
     */
    public static boolean isNishikiActive(Player player) {
        // Player wrapper around isNishikiActiveOn, so both checks use the same rule.
        return isNishikiActiveOn(player);
    }

    /**
     * Returns whether Nishiki or Nishiki support is toggled on for the entity,
     * or a timed Nishiki buff is still running.
     */
    public static boolean isNishikiActiveOn(LivingEntity entity) {
        // A null entity counts as not buffed.
        if (entity == null) {
            return false;
        }

        var nbt = entity.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE) || nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE)) {
            return true;
        }

        // The timed end ticks count as active up to but not including the end tick. An end tick of
        // 500 is active through tick 499. In this class the support end tick is read only here.
        long gameTime = entity.level().getGameTime();
        if (nbt.contains(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK) && gameTime < nbt.getLong(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK)) {
            return true;
        }
        return nbt.contains(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_END_TICK) && gameTime < nbt.getLong(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_END_TICK);
    }

    // ========================
    // HUD/GUI Info Implementation
    // ========================

    @Override
    protected SorceryHudInfo createHudInfo() {
        // Icon textures for custom HUD rendering
        ResourceLocation primaryTexture = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/icons/sorcery/enten/primary.png");
        ResourceLocation secondaryTexture = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/icons/sorcery/enten/secondary.png");
        ResourceLocation utilityTexture = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/icons/sorcery/enten/utility.png");
        ResourceLocation specialTexture = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/icons/sorcery/enten/special.png");
        ResourceLocation supportive1Texture = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/icons/sorcery/enten/supportive1.png");
        ResourceLocation supportive2Texture = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/icons/sorcery/enten/supportive2.png");

        // Arguments go in slot order, Primary through Supportive 2: first the six item icons, then
        // the six textures. getCopiedSlotIcon and getCopiedSlotTexture read them back per slot.
        return new SorceryHudInfo(
        new ItemStack(Items.INK_SAC),           // Primary: Black Rays
        new ItemStack(Items.WITHER_SKELETON_SKULL), // Secondary: Shark
        new ItemStack(Items.RED_DYE),            // Utility: Red Stance
        new ItemStack(Items.GOLDEN_CHESTPLATE), // Special: Nishiki
        new ItemStack(Items.COD),               // Supportive 1: Create Kuro Fish
        new ItemStack(Items.GHAST_TEAR),        // Supportive 2: Nishiki Support
        primaryTexture,
        secondaryTexture,
        utilityTexture,
        specialTexture,
        supportive1Texture,
        supportive2Texture
        );
    }

    /**
     * The GUI entries come from EntenSorceryGui. findAbilityInfoForSlot looks up Enten's own
     * Utility entry in that list.
     */
    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // Delegate to the dedicated GUI info class
        return EntenSorceryGui.createGuiInfo(this);
    }
    
    // ========================================
    // Event Hooks
    // ========================================
    
    @Override
    public void onPlayerTick(Player player, net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Forwards the post-tick event to AkaFishBlockingHandler. This runs separately from the
        // sorcery tick in onTick, and only the event is passed on.
        AkaFishBlockingHandler.onPlayerTick(event);
    }
    
    @Override
    public void onLivingDamagePre(Player player, net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        // The damage pre-event goes to AkaFishBlockingHandler before the damage is applied, and
        // only the event is passed on.
        AkaFishBlockingHandler.onLivingDamagePre(event);
    }
}
