/*
 * Defines the Demon Bite sorcery. It registers four abilities that hand off to the
 * Execute*Procedure classes and decides whether each slot may be used. It also forwards lifecycle
 * and combat events to DemonBiteRuntime, which holds the per-player gauge and resource state. The
 * usability checks read the same cooldown keys and SE/gauge amounts that the procedures write and
 * consume, so both places must change together. Damage and stability hooks react only to the
 * "demon_bite_primary_bite" attack id that the primary procedure tags its hit with.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import java.util.Optional;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.AwakeningDisplay;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class DemonBiteSorcery extends AbstractSorcery {
    public static final String ID = "DemonBite";

    public DemonBiteSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        // The 250.0 and 30 match the GUI's "250.0 SE" and "1.5s", which is 30 ticks at 20 ticks
        // per second. Only PRESS acts, so holding or releasing the click does nothing.
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 250.0, 30, (player, phase) -> {
            if (phase != Ability.ActivationPhase.PRESS) {
                return;
            }
            ExecuteDemonBitePrimaryProcedure.execute(player, this);
        }));

        // Registered with zero cost and cooldown. The secondary procedure charges SE and gauge and
        // sets the tap or charge cooldown itself once the release shows which shot fired.
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.TAP_OR_CHARGE, 0.0, 0,
                (player, phase, choice) -> ExecuteDemonBiteSecondaryProcedure.execute(player, phase, this)));

        // 1400.0 and 240 match the GUI's 1400 SE and 12.0s. The 55 gauge cost is checked
        // separately through gaugeCostFor.
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 1400.0, 240, (player, phase) -> {
            if (phase != Ability.ActivationPhase.PRESS) {
                return;
            }
            ExecuteDemonBiteUtilityProcedure.execute(player);
        }));

        // Also registered with zero cost and cooldown. isAbilityUsable checks this slot's cooldown
        // key and the 600 SE / 25 gauge need directly.
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 0.0, 0, (player, phase) -> {
            if (phase != Ability.ActivationPhase.PRESS) {
                return;
            }
            ExecuteDemonBiteSupportive1Procedure.execute(player, this);
        }));
    }

    @Override
    public int getMaxChargeTime(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            // 10 ticks is the same hold length at which the secondary release switches from the
            // small shot to the big one.
            return 10;
        }
        return super.getMaxChargeTime(player, slot);
    }

    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        DemonBiteRuntime.ensureInitialized(player);
        // No abilities are registered for these two slots, so they are never usable.
        if (slot == AbilitySlot.SPECIAL || slot == AbilitySlot.SUPPORTIVE_2) {
            return false;
        }

        if (slot == AbilitySlot.SECONDARY) {
            return isSecondaryUsable(player);
        }

        if (slot == AbilitySlot.SUPPORTIVE_1) {
            // Cooldowns are stored as an absolute ready tick. A missing key reads as 0, so a first
            // use passes.
            long now = player.level().getGameTime();
            long readyAt = player.getPersistentData().getLong(getCooldownKey(AbilitySlot.SUPPORTIVE_1));
            if (now < readyAt) {
                return false;
            }
            return DemonBiteRuntime.hasResources(player, 600.0, 25.0f);
        }

        Optional<Ability> ability = getAbility(slot);
        if (ability.isEmpty()) {
            return false;
        }
        // PRIMARY and UTILITY reach this point. They must pass the base checks and then afford
        // their gauge cost; PRIMARY's cost is 0.
        if (!super.isAbilityUsable(player, slot)) {
            return false;
        }

        return DemonBiteRuntime.canAffordGauge(player, gaugeCostFor(slot));
    }

    @Override
    public void onTick(Player player) {
        super.onTick(player);
        if (player instanceof ServerPlayer serverPlayer) {
            DemonBiteRuntime.tickOwner(serverPlayer, player.level().getGameTime());
        }
    }

    @Override
    public void onSelected(Player player, String previousSorceryId) {
        DemonBiteRuntime.ensureInitialized(player);
    }

    @Override
    public void onDeselected(Player player, String nextSorceryId) {
        if (player instanceof ServerPlayer serverPlayer) {
            DemonBiteRuntime.cleanupOwner(serverPlayer);
        }
        // Clearing the stored press tick makes a later release fall back to the base charge-start
        // key unless a new press writes a fresh one.
        player.getPersistentData().remove(DemonBiteNbtKeys.SECONDARY_CHARGE_START);
    }

    @Override
    public void onLivingDeath(Player player, LivingDeathEvent event) {
        if (player instanceof ServerPlayer serverPlayer) {
            DemonBiteRuntime.cleanupOwner(serverPlayer);
        }
        player.getPersistentData().remove(DemonBiteNbtKeys.SECONDARY_CHARGE_START);
    }

    @Override
    public void onAbilityInterrupted(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            // An interrupted charge loses its press tick, so its release reads the base
            // charge-start key instead.
            player.getPersistentData().remove(DemonBiteNbtKeys.SECONDARY_CHARGE_START);
        }
    }

    @Override
    public void onLivingDamagePost(Player player, LivingDamageEvent.Post event) {
        // Only server-side hits that took off real HP from a living entity count.
        if (!(player instanceof ServerPlayer serverPlayer) || event.getNewDamage() <= 0.0f
                || !(event.getEntity() instanceof LivingEntity target)) {
            return;
        }

        String attackId = AttackData.getAttackId(event.getSource());
        if (!DemonBiteRuntime.isDemonBiteAttack(attackId)) {
            return;
        }

        // Other Demon Bite attack ids pass the check above but are ignored. A kill is counted if
        // any of the three death signals shows after this damage.
        if ("demon_bite_primary_bite".equals(attackId)) {
            DemonBiteRuntime.onPrimaryHpDamage(serverPlayer, event.getNewDamage());
            if (!target.isAlive() || target.isDeadOrDying() || target.getHealth() <= 0.0f) {
                DemonBiteRuntime.onDemonBiteKill(serverPlayer);
            }
        }
    }

    @Override
    public void onStabilityDamageDealt(Player player, LivingEntity target, float stabilityDamage, String attackId) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Stability damage from any other attack id is ignored, including other Demon Bite
        // attacks.
        if (!"demon_bite_primary_bite".equals(attackId)) {
            return;
        }
        DemonBiteRuntime.onPrimaryStabilityDamage(serverPlayer, stabilityDamage);
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(
                new ItemStack(Items.WITHER_SKELETON_SKULL),
                new ItemStack(Items.DRAGON_HEAD),
                new ItemStack(Items.CRYING_OBSIDIAN),
                ItemStack.EMPTY,
                new ItemStack(Items.SKELETON_SKULL),
                ItemStack.EMPTY);
    }

    /**
     * Gauge-style awakening display, labelled by the translation key and drawn in the two given
     * colours.
     */
    private static final AwakeningDisplay AWAKENING = AwakeningDisplay.gauge(
            "ui.kagurabachi_craft.demon_bite.gauge_name", 0xFFBC3140, 0xFFE8D8DB);

    @Override
    public float getAwakeningProgress(net.minecraft.world.entity.LivingEntity entity) {
        // Non-player entities always report 0; players report their runtime gauge.
        return (entity instanceof net.minecraft.world.entity.player.Player p)
                ? net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite.DemonBiteRuntime.getGauge(p) : 0f;
    }

    @Override public AwakeningDisplay awakeningDisplay() { return AWAKENING; }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return DemonBiteSorceryGui.createGuiInfo(this);
    }

    /**
     * Gauge cost used by the canAffordGauge check. PRIMARY falls to the default of 0.
     */
    private float gaugeCostFor(AbilitySlot slot) {
        return switch (slot) {
            case UTILITY -> 55.0f;
            case SUPPORTIVE_1 -> 25.0f;
            default -> 0.0f;
        };
    }

    /**
     * True when either secondary mode could fire: tap needs its cooldown over plus 450 SE and 15
     * gauge, and charge needs its own cooldown over plus 900 SE and 30 gauge. If tap is cooling
     * but charge is ready and affordable, the slot is usable, yet a short tap released then still
     * fails in the procedure.
     */
    private boolean isSecondaryUsable(Player player) {
        long now = player.level().getGameTime();
        long tapReadyAt = player.getPersistentData().getLong(getTapCooldownKey(AbilitySlot.SECONDARY));
        long chargeReadyAt = player.getPersistentData().getLong(getChargeCooldownKey(AbilitySlot.SECONDARY));
        boolean tapReady = now >= tapReadyAt;
        boolean chargeReady = now >= chargeReadyAt;
        boolean tapResources = DemonBiteRuntime.hasResources(player, 450.0, 15.0f);
        boolean chargeResources = DemonBiteRuntime.hasResources(player, 900.0, 30.0f);
        return (tapReady && tapResources) || (chargeReady && chargeResources);
    }
}
