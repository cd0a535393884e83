/*
 * Implements a heat-based sorcery by registering five abilities, keyed by AbilitySlot, whose
 * lambdas mostly read the player's PLAYER_VARIABLES data, check and deduct StoredHeat, sync, set a
 * cooldown and then hand off to an Execute procedure. Heat is produced in onTick: while the
 * SUPPORTIVE_1 toggle is on, it converts currentSE into StoredHeat on the server. The secondary
 * ability spreads its work across PRESS, TICK and RELEASE calls and keeps its state in persistent
 * NBT flags plus a charge-start tick read through getChargeStartTickKey. The HUD icons defined
 * here also feed the GUI builder.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TwilightWaveSorcery extends AbstractSorcery {
    public static final String ID = "TwilightWave";

    /**
     * These keys live in the player's persistent data: CHARGING_KEY stops the hand animation from
     * restarting mid-charge, FULLY_CHARGED_KEY makes the full-charge chime play once per charge,
     * and GENERATING_HEAT_KEY mirrors the SUPPORTIVE_1 toggle.
     */
    public static final String CHARGING_KEY = SorceryNbtKeys.state(ID, "charging");
    public static final String FULLY_CHARGED_KEY = SorceryNbtKeys.state(ID, "fully_charged");
    public static final String GENERATING_HEAT_KEY = SorceryNbtKeys.state(ID, "generating_heat");

    public TwilightWaveSorcery() {
        super(ID);
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Charge caps are in game ticks; the utility cost scaling divides by 60, so holding 60
        // ticks or longer reaches full cost, and slots without a charge return 0.
        if (slot == AbilitySlot.UTILITY) return 60;
        if (slot == AbilitySlot.SECONDARY) return 80;
        return 0;
    }

    @Override
    protected void defineAbilities() {
        // Flat 350 heat; the check comes before the deduction, so on a shortfall nothing is spent
        // and no cooldown starts.
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 0.0, 20, (player, phase, maxChargeTime) -> {
            var gp = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

            if (gp.StoredHeat < 350.0) {
                sendNotEnoughHeat(player);
                return;
            }

            // Deducting and syncing before the procedure runs keeps the client's heat value in
            // step with the server.
            gp.StoredHeat -= 350.0;
            gp.syncPlayerVariables(player);

            setCooldown(player, abilities.get(AbilitySlot.PRIMARY));
            ExecuteTwilightWavePrimaryProcedure.execute(player);
        }));

        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.DYNAMIC_CHARGE, 0.0, 80, (player, phase, maxChargeTime) -> {
            var gp = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            CompoundTag nbt = player.getPersistentData();

            if (phase == Ability.ActivationPhase.PRESS) {
                // The animation and CHARGING_KEY are set only with at least 60 heat and no charge
                // already running, but FULLY_CHARGED_KEY is reset on every press so a new charge
                // can chime again.
                if (gp.StoredHeat >= 60.0 && !nbt.getBoolean(CHARGING_KEY)) {
                    PlayerAnimationUtils.playAnimation(player, "twilight_wave_hand", true);
                    nbt.putBoolean(CHARGING_KEY, true);
                }
                nbt.putBoolean(FULLY_CHARGED_KEY, false);

            } else if (phase == Ability.ActivationPhase.TICK) {
                // Elapsed ticks since the charge began, e.g. start tick 1000 and current tick 1030
                // give 30, still under the cap of 80, so heat keeps draining.
                long chargeDuration = player.level().getGameTime() - nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));

                if (chargeDuration < getMaxChargeTime(AbilitySlot.SECONDARY)) {
                    // Each TICK call below the cap drains 60 heat; if TICK runs once per game
                    // tick, that is the 1200 Heat/s shown in the GUI.
                    if (gp.StoredHeat >= 60.0) {
                        gp.StoredHeat -= 60.0;
                        gp.syncPlayerVariables(player);
                        // The crackle uses absolute game time, so it sounds every 10 ticks of
                        // world time rather than every 10 ticks of charge.
                        if (player.level().getGameTime() % 10 == 0)
                            player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.4f, 1.8f);
                    } else {
                        // Running dry forces a release, so the wave fires with whatever duration
                        // was charged so far instead of stalling.
                        triggerAbility(player, AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
                    }
                } else {
                    // Past the cap no more heat is taken; the flag limits the chime to the first
                    // tick after reaching full charge.
                    if (!nbt.getBoolean(FULLY_CHARGED_KEY)) {
                        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8f, 1.5f);
                        nbt.putBoolean(FULLY_CHARGED_KEY, true);
                    }
                }

            } else if (phase == Ability.ActivationPhase.RELEASE) {
                // Duration is recomputed at release and not clamped, so holding past 80 ticks
                // passes a larger value to the procedure.
                long chargeDuration = player.level().getGameTime() - nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));
                setCooldown(player, abilities.get(AbilitySlot.SECONDARY));
                ExecuteTwilightWaveSecondaryProcedure.execute(player, chargeDuration);

                // Clearing the flag lets the next PRESS start the animation again.
                nbt.putBoolean(CHARGING_KEY, false);
            }
        }));

        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CHARGE, 0.0, 100, (player, phase) -> {
            if (phase != Ability.ActivationPhase.RELEASE) return;

            long chargeDuration = player.level().getGameTime() - player.getPersistentData().getLong(getChargeStartTickKey(AbilitySlot.UTILITY));
            // Heat is charged only on release and scales with the clamped ratio: 30 ticks gives
            // 0.5 and a cost of 2750, and 60 or more ticks gives 5000. The procedure still
            // receives the raw tick count.
            float chargeRatio = Mth.clamp((float) chargeDuration / getMaxChargeTime(AbilitySlot.UTILITY), 0.0f, 1.0f);
            double heatCost = 500.0 + (4500.0 * chargeRatio);

            var gp = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

            if (gp.StoredHeat < heatCost) {
                sendNotEnoughHeat(player, heatCost);
                return;
            }

            gp.StoredHeat -= heatCost;
            gp.syncPlayerVariables(player);

            setCooldown(player, abilities.get(AbilitySlot.UTILITY));
            ExecuteTwilightWaveUtilityProcedure.execute(player, chargeDuration);
        }));

        // Needs at least 2500 heat but spends all of it: with 4000 stored, the procedure receives
        // 4000 and StoredHeat becomes 0.
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 0.0, 200, (player, phase) -> {
            var gp = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            if (gp.StoredHeat < 2500.0) {
                sendNotEnoughHeat(player, 2500.0);
                return;
            }

            double heatToUse = gp.StoredHeat;
            gp.StoredHeat = 0.0;
            gp.syncPlayerVariables(player);

            setCooldown(player, abilities.get(AbilitySlot.SPECIAL));
            ExecuteTwilightWaveGProcedure.execute(player, heatToUse);
        }));

        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.TOGGLE, 0.0, 20, (player, phase) -> {
            if (phase != Ability.ActivationPhase.PRESS) return;

            CompoundTag nbt = player.getPersistentData();
            // The current toggle value is copied into GENERATING_HEAT_KEY and reported in chat;
            // onTick reads the toggle key itself, not the mirror.
            boolean isActive = nbt.getBoolean(getToggleKey(AbilitySlot.SUPPORTIVE_1));
            nbt.putBoolean(GENERATING_HEAT_KEY, isActive);

            player.sendSystemMessage(Component.literal(isActive ? "Heat Generation: ON" : "Heat Generation: OFF")
                    .withStyle(isActive ? ChatFormatting.GREEN : ChatFormatting.RED));
        }));
    }

    @Override
    public void onTick(Player player) {
        super.onTick(player);
        // Runs only on the server, once every 20 ticks of world time, and only while the toggle is
        // on.
        if (player.level().isClientSide() || player.level().getGameTime() % 20 != 0) return;
        String toggleKey = getToggleKey(AbilitySlot.SUPPORTIVE_1);
        if (!player.getPersistentData().getBoolean(toggleKey)) return;

        var gp = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

        // Below 100 SE, both flags are switched off, e.g. 250 SE allows two conversions (150, then
        // 50 left) before the third check turns generation off.
        if (gp.currentSE < 100.0) {
            player.getPersistentData().putBoolean(toggleKey, false);
            player.getPersistentData().putBoolean(GENERATING_HEAT_KEY, false);
            player.sendSystemMessage(Component.literal("Not enough Spirit Energy. Heat Generation: OFF").withStyle(ChatFormatting.RED));
            return;
        }

        gp.currentSE -= 100.0;
        gp.StoredHeat += 100.0;
        gp.syncPlayerVariables(player);

        // The pattern match gives access to sendParticles, which is defined on ServerLevel.
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.FLAME,
                    player.getX(), player.getY() + 0.5, player.getZ(),
                    5, 0.3, 0.5, 0.3, 0.01
            );
        }

        player.level().playSound(null, player.blockPosition(), SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.PLAYERS, 0.5f, 1.5f);
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return TwilightWaveSorceryGui.createGuiInfo(this);
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // Six icon stacks are passed, the last one empty; TwilightWaveSorceryGui reads these back
        // through the getters for its ability entries.
        return new SorceryHudInfo(
                new ItemStack(Items.BLAZE_POWDER),
                new ItemStack(Items.FIRE_CHARGE),
                new ItemStack(Items.MAGMA_CREAM),
                new ItemStack(Items.SOUL_LANTERN),
                new ItemStack(Items.LAVA_BUCKET),
                net.minecraft.world.item.ItemStack.EMPTY
        );
    }

    private static void sendNotEnoughHeat(Player player) {
        player.sendSystemMessage(Component.literal("Not enough Stored Heat.").withStyle(ChatFormatting.RED));
    }

    /**
     * The cost is truncated for display, e.g. 2750.6 shows as 2750.
     */
    private static void sendNotEnoughHeat(Player player, double heatCost) {
        player.sendSystemMessage(Component.literal("Not enough Stored Heat. Required: " + (int) heatCost).withStyle(ChatFormatting.RED));
    }
}
