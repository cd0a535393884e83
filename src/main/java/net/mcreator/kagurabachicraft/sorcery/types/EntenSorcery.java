/*
 * Defines the Enten sorcery. defineAbilities registers six abilities, each guarded by a check on
 * the held sword, the mastery level or the Kuro fish count before it calls its Execute procedure.
 * Ability callbacks and onTick share state through the player's persistent NBT: kuroFishCount,
 * entenFishConsumed, entenNextConsumeTick, entenAkaHasAbsorbed and nishikiBuffEndTime. Kuro: Shred
 * is spread over three steps: pressing resets the counters, onTick consumes fish while the slot is
 * charging, and releasing passes the consumed count on. onTick also strips the Nishiki attribute
 * modifiers once the buff's end time has passed. The HUD icons and GUI entries are built from the
 * same constants.
 */
package net.mcreator.kagurabachicraft.sorcery.types;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.entity.KuroFishEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.procedures.ExecuteAkaCounterProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteEntenPrimaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteEntenSecondaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteEntenSpecialProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteEntenSupportive2Procedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteEntenSupportiveSkill1Procedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteEntenUtilityProcedure;
import net.mcreator.kagurabachicraft.procedures.SorceryExperienceManager;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EntenSorcery extends AbstractSorcery {

    /**
     * Passed to the superclass constructor as this sorcery's identifier.
     */
    public static final String ID = "Enten";

    // --- Ability Definitions ---
    // Kuro: Slash
    private static final int PRIMARY_COOLDOWN_TICKS = 8 * 5;
    // Kuro: Shred
    private static final int SECONDARY_COOLDOWN_TICKS = 10 * 20;
    // Aka stance / counter
    private static final double UTILITY_COST = 1000.0;
    /**
     * 20 * 20 = 400 ticks, which is 20 s at 20 ticks per second and matches the "20.0s" GUI text.
     */
    private static final int UTILITY_COOLDOWN_TICKS = 20 * 20;
    // Summon Kuro
    private static final double SUPPORTIVE1_COST = 250.0;
    /**
     * 10 ticks, which is the 0.5 s shown in the GUI.
     */
    private static final int SUPPORTIVE1_COOLDOWN_TICKS = 10;
    // Nishiki and Nishiki: Support
    private static final double SPECIAL_COST = 3000.0;
    private static final int SPECIAL_COOLDOWN_TICKS = 60 * 20; // 1 minute
    // Attribute modifiers removed when the Nishiki buff expires
    private static final ResourceLocation NISHIKI_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_speed");
    /**
     * Looked up only in onTick, where modifiers with these IDs are removed from the matching
     * attributes.
     */
    private static final ResourceLocation NISHIKI_DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_damage");
    private static final ResourceLocation NISHIKI_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_armor");


    public EntenSorcery() {
        super(ID);
    }

    /**
     * Helper method to check if the player is holding an unsheathed Enten sword in either hand.
     */
    private boolean canUseEntenAbility(Player player) {
        // Either hand qualifies; && binds tighter than ||, so each hand is tested as "is Enten and
        // unsheathed" on its own.
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // A stack with no SHEATHED_COMPONENT reads as 0 and counts as unsheathed; any non-zero
        // value blocks the ability.
        return mainHand.is(KagurabachiCraftModItems.ENTEN.get()) && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0
                || offHand.is(KagurabachiCraftModItems.ENTEN.get()) && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0;
    }

    /**
     * Checks if the player's inventory contains the Enten sword.
     */
    private boolean hasEnten(Player player) {
        // Looks anywhere in the inventory, so Summon Kuro works without holding or unsheathing the
        // sword.
        return player.getInventory().hasAnyOf(Set.of(KagurabachiCraftModItems.ENTEN.get()));
    }

    @Override
    protected void defineAbilities() {

        // --- PRIMARY: Kuro: Slash ---
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 0, PRIMARY_COOLDOWN_TICKS,
                (player, phase) -> {
                    // Without an unsheathed Enten the click returns silently, with no message.
                    if (!canUseEntenAbility(player)) return;
                    // Creative players skip the fish requirement; otherwise kuroFishCount must be
                    // at least 1.
                    if (player.getPersistentData().getInt("kuroFishCount") < 1 && !player.isCreative()) {
                        player.sendSystemMessage(Component.literal("§cYou need at least 1 Kuro fish."));
                        return;
                    }
                    ExecuteEntenPrimaryProcedure.execute(player);
                }
        ));

        // --- SECONDARY: Kuro: Shred ---
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CHARGE, 0, SECONDARY_COOLDOWN_TICKS,
                (player, phase) -> {
                    // The mastery check runs before the sword check, so a player without mastery
                    // gets the message even with no sword in hand. The message is sent only when
                    // not on the client side.
                    if (!SorceryExperienceManager.hasMasteryEntenKuroShred(player)) {
                        if (!player.level().isClientSide()) player.sendSystemMessage(Component.literal("Your mastery over Enten is not yet strong enough."));
                        return;
                    }
                    if (!canUseEntenAbility(player)) return;
                    // The fish count is checked only on PRESS, so RELEASE still goes ahead even if
                    // the count fell to 0 while charging.
                    if (phase == Ability.ActivationPhase.PRESS && player.getPersistentData().getInt("kuroFishCount") < 1 && !player.isCreative()) {
                        if (phase == Ability.ActivationPhase.PRESS) player.sendSystemMessage(Component.literal("§cYou need at least 1 Kuro fish."));
                        return;
                    }

                    // On Press, only the state is reset. Fish are consumed in onTick while charging.
                    if (phase == Ability.ActivationPhase.PRESS) {
                        CompoundTag nbt = player.getPersistentData();
                        // Resetting the next-consume tick to 0 lets onTick take the first fish on
                        // the very next charging tick, since game time is always at least 0.
                        nbt.putInt("entenFishConsumed", 0); // Reset the count
                        nbt.putLong("entenNextConsumeTick", 0); // Reset the timer
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        // On Release, get the final count and trigger the procedure.
                        CompoundTag nbt = player.getPersistentData();
                        int fishConsumed = nbt.getInt("entenFishConsumed");
                        // A release with nothing consumed, for example when no owned fish was
                        // within range, ends without effect.
                        if (fishConsumed > 0) {
                            ExecuteEntenSecondaryProcedure.execute(player, fishConsumed);
                        }
                    }
                }
        ));

        // --- UTILITY: Aka ---
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, UTILITY_COST, UTILITY_COOLDOWN_TICKS,
                (player, phase) -> {
                    // This slot checks neither sword nor mastery, and its cost and cooldown apply
                    // to both branches.
                    CompoundTag nbt = player.getPersistentData();
                    // If Aka has already absorbed an attack, the use is the counter-attack.
                    if (nbt.getBoolean("entenAkaHasAbsorbed")) {
                        ExecuteAkaCounterProcedure.execute(player);
                    } else {
                        // Otherwise, the use is activating the ability.
                        ExecuteEntenUtilityProcedure.execute(player);
                    }
                }
        ));

        // --- SUPPORTIVE 1: Summon Kuro ---
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, SUPPORTIVE1_COST, SUPPORTIVE1_COOLDOWN_TICKS,
                (player, phase) -> {
                	if (!hasEnten(player)) return;
                    KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
                    // Cap on controlled fish: for example seMastery 3 and SwordMastery 2 give 3 +
                    // 2 * 2 = 7, and summoning is refused once kuroFishCount reaches 7.
                    int maxFish = (int) (vars.seMastery + (vars.SwordMastery * 2));
                    if (player.getPersistentData().getInt("kuroFishCount") >= maxFish) {
                        player.sendSystemMessage(Component.literal("§cYou cannot control more Kuro."));
                        return;
                    }
                    ExecuteEntenSupportiveSkill1Procedure.execute(player);
                }
        ));


        // --- SPECIAL: Nishiki ---
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, SPECIAL_COST, SPECIAL_COOLDOWN_TICKS,
                (player, phase) -> {
                    if (!canUseEntenAbility(player)) return;
                    ExecuteEntenSpecialProcedure.execute(player);
                }
        ));

        // Nishiki: Support reuses the SPECIAL cost and cooldown, so it also costs 3000 SE with a
        // 60 s cooldown, as its GUI entry states.
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, SPECIAL_COST, SPECIAL_COOLDOWN_TICKS,
                (player, phase) -> {
                    // Mastery is checked before the sword, mirroring Kuro: Shred.
                    if (!SorceryExperienceManager.hasMasteryEntenNishikiSupport(player)) {
                        if (!player.level().isClientSide()) player.sendSystemMessage(Component.literal("You have not yet reached the pinnacle of Enten's power."));
                        return;
                    }
                    if (!canUseEntenAbility(player)) return;
                    ExecuteEntenSupportive2Procedure.execute(player);
                }
        ));

    }

    /**
     * Handles Enten's continuous and timed effects.
     */
    @Override
    public void onTick(Player player) {
        // The superclass tick runs first, before the Enten-specific effects.
        super.onTick(player);
        CompoundTag nbt = player.getPersistentData();
        long gameTime = player.level().getGameTime();

        // --- Kuro: Shred Channeling Logic ---
        if (nbt.getBoolean(getIsChargingKey(AbilitySlot.SECONDARY))) {
            // Read once before the lambda, so the increment below is based on this tick's value.
            int fishConsumed = nbt.getInt("entenFishConsumed");
            // Check if we can still consume more fish (max of 10) and if there are any left
            if (fishConsumed < 10 && nbt.getInt("kuroFishCount") > 0 && gameTime >= nbt.getLong("entenNextConsumeTick")) {

                // Consume the nearest owned Kuro fish within 64 blocks
                player.level().getEntitiesOfClass(KuroFishEntity.class,
                        player.getBoundingBox().inflate(64.0),
                        fish -> player.getUUID().equals(fish.getPersistentData().getUUID("ownerUUID"))
                ).stream().min(Comparator.comparing(fish -> fish.distanceToSqr(player))).ifPresent(fishToConsume -> {

                    // Particles are spawned only on a ServerLevel. The sound uses a null player
                    // argument, so it is not aimed at or withheld from one particular player.
                    if (player.level() instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(ParticleTypes.SQUID_INK, fishToConsume.getX(), fishToConsume.getY(), fishToConsume.getZ(), 20, 0.2, 0.2, 0.2, 0.1);
                    }
                    player.level().playSound(null, fishToConsume.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 0.5F, 1.8F);
                    // The entity is removed and both counters are updated together, keeping
                    // kuroFishCount in step with the fish actually discarded.
                    fishToConsume.discard();
                    nbt.putInt("kuroFishCount", nbt.getInt("kuroFishCount") - 1);
                    nbt.putInt("entenFishConsumed", fishConsumed + 1);
                    nbt.putLong("entenNextConsumeTick", gameTime + 8); // Enforce 8-tick (0.4s) cooldown
                });
            }
        }

        // --- Nishiki Buff Expiration Logic ---
        if (nbt.contains("nishikiBuffEndTime") && gameTime > nbt.getLong("nishikiBuffEndTime")) {
            nbt.remove("nishikiBuffEndTime");
            // An attribute missing from the player is skipped through the Optional instead of
            // being dereferenced.
            java.util.Optional.ofNullable(player.getAttribute(Attributes.MOVEMENT_SPEED)).ifPresent(a -> a.removeModifier(NISHIKI_SPEED_MODIFIER_ID));
            java.util.Optional.ofNullable(player.getAttribute(Attributes.ATTACK_DAMAGE)).ifPresent(a -> a.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID));
            java.util.Optional.ofNullable(player.getAttribute(Attributes.ARMOR)).ifPresent(a -> a.removeModifier(NISHIKI_ARMOR_MODIFIER_ID));
        }
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // Six icons, one per ability slot; the GUI below reads the primary, secondary and utility
        // icons back through getHudInfo.
        return new SorceryHudInfo(
                new ItemStack(Items.INK_SAC),
                new ItemStack(Items.WITHER_SKELETON_SKULL),
                new ItemStack(Items.RED_DYE),
                new ItemStack(Items.GHAST_TEAR),
                new ItemStack(Items.COD),
                new ItemStack(Items.GOLDEN_CHESTPLATE)
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // The cost strings concatenate doubles, so SUPPORTIVE1_COST appears as "250.0 SE" and
        // SPECIAL_COST as "3000.0 SE".
        return new SorceryGuiInfo(
                "§cEnten",
                new ItemStack(KagurabachiCraftModItems.ENTEN.get()),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.COD), "Summon Kuro", "Z", "Costs Spirit Energy to summon a Kuro fish that follows you.", SUPPORTIVE1_COST + " SE", "0.5s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getPrimaryIcon(), "Kuro: Slash", "R + LMB", "Consumes 1 Kuro fish to unleash a powerful long-range slash.", "1 Kuro Fish", "2.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSecondaryIcon(), "Kuro: Shred", "Hold R + RMB", "REQUIRES MASTERY I. Hold to consume up to 10 Kuro fish, then release.", "1-10 Kuro Fish", "10.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getUtilityIcon(), "Aka", "R + Shift", "REQUIRES MASTERY I. Enter a 1.5s stance, reducing damage and absorbing sorcery attacks to counter.", UTILITY_COST + " SE", "20.0s"),
                        new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.GOLDEN_CHESTPLATE), "Nishiki", "G", "REQUIRES MASTERY II. Activates a powerful 25s combat buff.", SPECIAL_COST + " SE", "60.0s"),
                        new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.LIGHT_BLUE_DYE), "Nishiki: Support", "X", "REQUIRES MASTERY II. Activates a powerful 10s defensive form.", SPECIAL_COST + " SE", "60.0s")
                )
        );
    }
}
