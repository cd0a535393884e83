/*
 * Connects the Sumika sorcery to the shared sorcery framework. It registers six abilities with
 * costs and cooldowns from SumikaConfig and supplies HUD icons and GUI info. It also forwards
 * tick, damage, death, deselection and awakening calls to SumikaRuntime. The five click abilities
 * run through the server helper, which calls the runtime only for a live server-side player. The
 * special is a toggle whose flag the base class keeps and this class copies into the runtime.
 * Death and deselection both clear that toggle key and then the runtime state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika;

import java.util.function.Function;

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
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class SumikaSorcery extends AbstractSorcery {
    public static final String ID = "Sumika";

    /**
     * Built once and shared by every player, because awakeningDisplay returns this same instance
     * each time.
     */
    private static final AwakeningDisplay AWAKENING = AwakeningDisplay.awakening(
            "ui.kagurabachi_craft.sumika.awakening_name",
            "ui.kagurabachi_craft.sumika.awakening_active",
            "ui.kagurabachi_craft.sumika.awakening_ready",
            0xFF19141F, 0xFF8D77B4, 0xFF0D0A12, 0x806E5AB0,
            0xFFDCCEFF, 0xFFF4EFFF, 0xFFE3D8FF
    );

    public SumikaSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, SumikaConfig.PRIMARY_COST, SumikaConfig.PRIMARY_COOLDOWN_TICKS, (player, slot, type) -> server(player, SumikaRuntime::executePrimary)));
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, SumikaConfig.SECONDARY_COST, SumikaConfig.SECONDARY_COOLDOWN_TICKS, (player, slot, type) -> server(player, SumikaRuntime::executeSecondary)));
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, SumikaConfig.UTILITY_COST, SumikaConfig.UTILITY_COOLDOWN_TICKS, (player, slot, type) -> server(player, SumikaRuntime::executeUtility)));
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, SumikaConfig.SUPPORTIVE_1_COST, SumikaConfig.SUPPORTIVE_1_COOLDOWN_TICKS, (player, slot, type) -> server(player, SumikaRuntime::executeSupportive1)));
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, SumikaConfig.SUPPORTIVE_2_COST, SumikaConfig.SUPPORTIVE_2_COOLDOWN_TICKS, (player, slot, type) -> server(player, SumikaRuntime::executeSupportive2)));
        // Rather than running an action, the special reads the toggle flag that the base class
        // keeps and copies it into the runtime through setSpecialActive. Players that are not
        // ServerPlayer are ignored.
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE, SumikaConfig.SPECIAL_COST, SumikaConfig.SPECIAL_COOLDOWN_TICKS, (player, slot, type) -> {
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            boolean toggled = this.isToggled(player, AbilitySlot.SPECIAL);
            SumikaRuntime.setSpecialActive(serverPlayer, toggled);
        }));
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(new ItemStack(Items.TRIDENT), new ItemStack(Items.DRAGON_BREATH), new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.FERMENTED_SPIDER_EYE), new ItemStack(Items.GHAST_TEAR), new ItemStack(Items.GOLDEN_APPLE));
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return SumikaSorceryGui.createGuiInfo(this);
    }

    @Override
    public void onPlayerTick(Player player, PlayerTickEvent.Post event) {
        // The runtime tick runs only for server players that shouldTick accepts. It receives the
        // level's game time as the current tick.
        if (player instanceof ServerPlayer serverPlayer && SumikaRuntime.shouldTick(serverPlayer)) {
            SumikaRuntime.tickOwner(serverPlayer, player.level().getGameTime());
        }
    }

    @Override
    public void onIncomingSorceryDamagePre(Player victim, LivingDamageEvent.Pre event, String attackId) {
        // Called for every incoming sorcery hit on the victim. Unlike the other hooks, it does no
        // ServerPlayer check before delegating, and attackId is not passed on.
        SumikaRuntime.applyAntiSorceryInterception(victim, event);
    }

    @Override
    public void onLivingDamagePost(Player player, LivingDamageEvent.Post event) {
        // Only damage that actually landed counts. Client-side players, hits whose final amount is
        // zero or less, and non-living targets are skipped before the runtime receives the amount
        // and the attack id read from the damage source.
        if (!(player instanceof ServerPlayer serverPlayer) || event.getNewDamage() <= 0.0F || !(event.getEntity() instanceof LivingEntity target)) return;
        SumikaRuntime.onConfirmedDamageDealt(serverPlayer, target, event.getNewDamage(), AttackData.getAttackId(event.getSource()));
    }

    @Override
    public void onLivingDeath(Player player, LivingDeathEvent event) {
        if (player instanceof ServerPlayer serverPlayer) cleanup(serverPlayer);
    }

    @Override
    public void onDeselected(Player player, String newId) {
        if (player instanceof ServerPlayer serverPlayer) cleanup(serverPlayer);
    }

    @Override
    public boolean toggleAwakening(ServerPlayer player) {
        return SumikaRuntime.toggleAwakening(player);
    }

    @Override
    public float getAwakeningProgress(LivingEntity entity) {
        return SumikaRuntime.getAwakeningProgress(entity);
    }

    @Override
    public boolean isAwakeningActive(LivingEntity entity) {
        return SumikaRuntime.isAwakeningActive(entity);
    }

    @Override
    public AwakeningDisplay awakeningDisplay() {
        return AWAKENING;
    }

    @Override
    public void setAwakeningProgress(ServerPlayer player, float value) {
        SumikaRuntime.setAwakeningProgress(player, value);
    }

    /**
     * Removes the special's toggle flag from persistent data first, so the base class no longer
     * reports it as on, and then lets the runtime clear its own state. Used for both death and
     * deselection.
     */
    private void cleanup(ServerPlayer player) {
        player.getPersistentData().remove(this.getToggleKey(AbilitySlot.SPECIAL));
        SumikaRuntime.cleanup(player);
    }

    /**
     * Runs an ability action only for a living, server-side ServerPlayer. The Boolean the action
     * returns is discarded, so a false result has no effect here.
     */
    private static void server(Player player, Function<ServerPlayer, Boolean> action) {
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.isAlive() && !serverPlayer.level().isClientSide()) {
            action.apply(serverPlayer);
        }
    }
}
