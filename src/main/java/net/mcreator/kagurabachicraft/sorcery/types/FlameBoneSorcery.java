/*
 * Defines a sorcery with five abilities, each registered with a slot, activation type, cost,
 * cooldown and a lambda that mostly hands off to procedure classes. The primary, secondary and
 * supportive abilities do nothing unless the main hand holds the Flame Bone item, which the
 * special ability places into or clears from the selected hotbar slot. On release, the secondary
 * works out the charge length from the start tick stored in the player's persistent data, then
 * picks a dash, launch or slam from the selector choice. The fortress, jump and dash keep boolean
 * flags in that same persistent data, and a server-side player tick handler checks each flag every
 * tick and forwards to the matching procedure's tick method.
 */
package net.mcreator.kagurabachicraft.sorcery.types;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.procedures.ExecuteFlameBonePrimaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteFlameBoneSecondaryDashProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteFlameBoneSecondaryJumpProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteFlameBoneSecondarySlamProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteFlameBoneSupportive1Procedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteFlameBoneUtilityProcedure;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SelectorInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class FlameBoneSorcery extends AbstractSorcery {
    public static final String ID = "FlameBone";

    // Special (Summon/Dismiss Flame Bone): blaze shoot / fire extinguish sounds
    private static final double SPECIAL_COST = 50.0;
    /**
     * Cooldowns are in game ticks at 20 per second, so 30 ticks is the "1.5s" shown in the GUI
     * text below.
     */
    private static final int SPECIAL_COOLDOWN_TICKS = 30;

    // Primary (Bone Burst): fiery fist explosion
    private static final double PRIMARY_COST = 250.0;
    private static final int PRIMARY_COOLDOWN_TICKS = 40;

    // Secondary (Fiery Assault): charge-to-dash/launch/slam
    private static final double SECONDARY_COST = 750.0;
    private static final int SECONDARY_COOLDOWN_TICKS = 300; // 15s

    // Utility (Bone Fortress): total self-lock invulnerability
    private static final double UTILITY_COST = 1000.0;
    private static final int UTILITY_COOLDOWN_TICKS = 700; // 35s

    // Supportive1 (Rikuo's Ribs): ribcage eruption
    private static final double SUPPORTIVE1_COST = 500.0;
    private static final int SUPPORTIVE1_COOLDOWN_TICKS = 500; // 25s

    /**
     * Upper bound on the charge length handed to the secondary procedures, so holding longer than
     * 60 ticks adds nothing.
     */
    public static final long MAX_CHARGE_TICKS = 60L; // 3 seconds

    /**
     * The keys here must match the cases of the switch in the secondary lambda; a key with no case
     * falls through to the dash.
     */
    private static final SelectorInfo SECONDARY_SELECTOR_INFO = new SelectorInfo(Map.of(
            "forward", new SelectorInfo.Option(new ItemStack(Items.LAVA_BUCKET), "Flame Dash"),
            "up", new SelectorInfo.Option(new ItemStack(Items.BLAZE_POWDER), "Flame Launch"),
            "down", new SelectorInfo.Option(new ItemStack(Items.MAGMA_BLOCK), "Ground Slam")
    ));

    public FlameBoneSorcery() {
        super(ID);
    }

    /**
     * Only the main hand is checked, so the item in the offhand or elsewhere in the inventory does
     * not count.
     */
    private boolean hasFlameBone(Player player) {
        return player.getMainHandItem().is(KagurabachiCraftModItems.FLAME_BONE.get());
    }

    @Override
    protected void defineAbilities() {
        // --- Special: Summon / Dismiss Flame Bone ---
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, SPECIAL_COST, SPECIAL_COOLDOWN_TICKS, (player, phase) -> {
            // The check on the held item decides the direction of the toggle. Dismissing clears
            // the selected slot, and summoning overwrites whatever stack is in that slot.
            if (hasFlameBone(player)) {
                player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);
                player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.7f, 1.0f);
                // Only the dismiss branch calls setCooldown inside this lambda.
                setCooldown(player, abilities.get(AbilitySlot.SPECIAL));
            } else {
                ItemStack flameBone = new ItemStack(KagurabachiCraftModItems.FLAME_BONE.get());
                player.getInventory().setItem(player.getInventory().selected, flameBone);
                player.level().playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }));

        // --- Primary: Bone Burst ---
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, PRIMARY_COST, PRIMARY_COOLDOWN_TICKS, (player, phase) -> {
            if (hasFlameBone(player)) {
                ExecuteFlameBonePrimaryProcedure.execute(player);
            }
        }));

        // --- Secondary: Fiery Assault (dash / launch / slam based on selector) ---
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.SELECTOR, SECONDARY_COST, SECONDARY_COOLDOWN_TICKS, (player, phase, selectorChoice) -> {
            if (!hasFlameBone(player)) return;
            // PRESS only plays a warning sound; the charge itself is measured on RELEASE from the
            // stored start tick.
            if (phase == Ability.ActivationPhase.PRESS) {
                player.level().playSound(null, player.blockPosition(), SoundEvents.GHAST_WARN,
                        SoundSource.PLAYERS, 0.8f, 1.0f);
            } else if (phase == Ability.ActivationPhase.RELEASE) {
                CompoundTag nbt = player.getPersistentData();
                // CompoundTag.getLong returns 0 for a missing key, so with no stored start the
                // difference is the full game time, which the clamp below cuts to 60.
                long chargeStartTime = nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));
                long currentTime = player.level().getGameTime();
                // Example: start 1000 and release at 1025 gives 25 ticks; release at 1100 gives
                // 100, clamped to 60.
                long chargeDuration = Math.min(currentTime - chargeStartTime, MAX_CHARGE_TICKS);

                switch (selectorChoice) {
                    case "up" -> ExecuteFlameBoneSecondaryJumpProcedure.execute(player, chargeDuration);
                    case "down" -> ExecuteFlameBoneSecondarySlamProcedure.execute(player, chargeDuration);
                    case "forward" -> ExecuteFlameBoneSecondaryDashProcedure.execute(player, chargeDuration);
                    // Any choice other than the three known keys is treated as a forward dash.
                    default -> ExecuteFlameBoneSecondaryDashProcedure.execute(player, chargeDuration);
                }
            }
        }));

        // --- Utility: Bone Fortress (total self-lock invulnerability) ---
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.TOGGLE, UTILITY_COST, UTILITY_COOLDOWN_TICKS, (player, phase) -> {
            // The phase is ignored; the isShieldedByBones flag alone decides whether this press
            // turns the fortress off or on.
            CompoundTag nbt = player.getPersistentData();
            Ability utilityAbility = abilities.get(AbilitySlot.UTILITY);
            if (nbt.getBoolean("isShieldedByBones")) {
                // The shield entity is looked up by its stored UUID only on a server level. The
                // flags below are cleared even when the entity is not found.
                if (player.level() instanceof ServerLevel serverLevel) {
                    Entity effect = serverLevel.getEntity(nbt.getUUID("boneShieldUUID"));
                    if (effect != null) {
                        effect.discard();
                    }
                }
                nbt.remove("isShieldedByBones");
                nbt.remove("boneShieldUUID");
                // Dismissing the fortress starts its cooldown.
                setCooldown(player, utilityAbility);
                player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.5f, 2.0f);
            // A press that toggled on has passed the cooldown check and already started the
            // cooldown, so only a press that toggled off checks it here.
            } else if (canAfford(player, utilityAbility, false) && (isToggled(player, AbilitySlot.UTILITY) || isOffCooldown(player, utilityAbility, false))) {
                // The cost is taken before the procedure runs, so it is spent even if the
                // procedure then does nothing.
                consumeSE(player, utilityAbility.cost());
                ExecuteFlameBoneUtilityProcedure.execute(player);
            }
        }));

        // --- Supportive1: Rikuo's Ribs (ribcage eruption) ---
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, SUPPORTIVE1_COST, SUPPORTIVE1_COOLDOWN_TICKS, (player, phase) -> {
            // Cost and cooldown are not handled in this lambda, only the held-item check and the
            // call to the procedure.
            if (!hasFlameBone(player)) return;
            ExecuteFlameBoneSupportive1Procedure.execute(player);
        }));
    }

    @Override
    @Nullable
    public SelectorInfo getSelectorInfo(AbilitySlot slot) {
        // Only the secondary slot has directional choices; every other slot gets null.
        if (slot == AbilitySlot.SECONDARY) {
            return SECONDARY_SELECTOR_INFO;
        }
        return null;
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // The arguments follow slot order: special, primary, secondary, utility, supportive 1,
        // supportive 2. The last is empty because no supportive 2 ability is registered.
        return new SorceryHudInfo(
                new ItemStack(Items.BLAZE_POWDER),   // Special (Summon/Dismiss)
                new ItemStack(Items.LAVA_BUCKET),    // Primary (Bone Burst)
                new ItemStack(Items.SHIELD),         // Secondary (Fiery Assault)
                new ItemStack(Items.BONE),           // Utility (Bone Fortress)
                new ItemStack(Items.MAGMA_BLOCK),    // Supportive1 (Rikuo's Ribs)
                ItemStack.EMPTY                      // Supportive2 (empty)
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // The cost and cooldown strings are written by hand and do not follow the constants. For
        // example, PRIMARY_COOLDOWN_TICKS 40 appears as "2.0s", so a changed constant needs its
        // text changed too.
        return new SorceryGuiInfo(
                "§6Flame Bone",
                new ItemStack(KagurabachiCraftModItems.FLAME_BONE.get()),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSpecialIcon(), "Summon Flame Bone", "G", "Summons a Flame Bone into your main hand. Use again to despawn.", "50.0 SE", "1.5s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getPrimaryIcon(), "Bone Burst", "R + LMB", "Unleashes a powerful fiery explosion from your fist.", "250.0 SE", "2.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSecondaryIcon(), "Fiery Assault", "Hold R + RMB", "Charge an attack and release. Look forward to dash, up to launch, or down to slam.", "750.0 SE", "15.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getUtilityIcon(), "Bone Fortress", "R + Shift", "Forms a rib cage around you, making you immobile but invulnerable.", "1000.0 SE", "35.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSupportive1Icon(),    "Summon Rikuo's Ribs", "Z", "Summons a rib cage at the targeted location that erupts.", "500.0 SE", "25.0s")
                )
        );
    }

    /**
     * Registered on the event bus through the annotation, so the static handler runs without any
     * explicit registration.
     */
    @EventBusSubscriber
    public static class FlameBoneEvents {
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            // Client ticks are skipped, so the tick procedures run only on the server copy of the
            // player.
            if (event.getEntity().level().isClientSide()) return;
            Player player = event.getEntity();
            CompoundTag nbt = player.getPersistentData();

            // The three flags are checked separately, so more than one tick procedure can run in
            // the same player tick.
            if (nbt.getBoolean("isShieldedByBones")) {
                ExecuteFlameBoneUtilityProcedure.tick(player);
            }
            if (nbt.getBoolean("isWaitingForFlameJumpLanding")) {
                ExecuteFlameBoneSecondaryJumpProcedure.tick(player);
            }
            if (nbt.getBoolean("isFlameDashing")) {
                ExecuteFlameBoneSecondaryDashProcedure.tick(player);
            }
        }
    }
}
