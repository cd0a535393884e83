/*
 * Defines the Kurotsuchi sorcery: it registers six abilities, gates five of them behind the
 * SPECIAL toggle, and hands every gameplay effect to KurotsuchiRuntime. Each click ability runs
 * through the server helper, so effects happen only for a living server-side player. The SPECIAL
 * toggle keeps the runtime's active flag in line with the toggle state, and tickSpecial runs on
 * every server player tick. Death of a player whose stored sorcery is Kurotsuchi, and switching to
 * another sorcery, both call KurotsuchiRuntime.cleanup. HUD icons, GUI info and awakening calls
 * are passed on to KurotsuchiSorceryGui, a shared AwakeningDisplay and the runtime.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi;

import java.util.function.Consumer;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.AwakeningDisplay;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class KurotsuchiSorcery extends AbstractSorcery {

    public static final String ID = "Kurotsuchi";

    public KurotsuchiSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        // The GUI shows these two numbers as "300 SE" and "1.5s": the second number divided by 20
        // gives the seconds. The same holds for every slot below, so a change here needs a
        // matching edit to the hardcoded strings in KurotsuchiSorceryGui.
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 300, 30, (player, phase, choice) ->
                server(player, KurotsuchiRuntime::executePrimary)));
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 450, 70, (player, phase, choice) ->
                server(player, KurotsuchiRuntime::executeSecondary)));
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 250, 25, (player, phase, choice) ->
                server(player, KurotsuchiRuntime::executeUtility)));
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 500, 160, (player, phase, choice) ->
                server(player, KurotsuchiRuntime::executeSupportive1)));
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, 350, 110, (player, phase, choice) ->
                server(player, KurotsuchiRuntime::executeSupportive2)));
        // Reads the current toggle state and changes the runtime flag only when the two differ. A
        // repeated call with an unchanged toggle therefore does nothing, and the runtime is never
        // switched on or off twice in a row.
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE, 0, 20, (player, phase, choice) -> {
            if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.isAlive()) return;
            boolean toggled = isToggled(player, AbilitySlot.SPECIAL);
            boolean wasActive = KurotsuchiRuntime.isSpecialActive(serverPlayer);
            if (toggled && !wasActive) KurotsuchiRuntime.setSpecialActive(serverPlayer, true);
            else if (!toggled && wasActive) KurotsuchiRuntime.setSpecialActive(serverPlayer, false);
        }));
    }

    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // Every slot except SPECIAL is refused while the special state is off. The player must
        // toggle SPECIAL on before any other Kurotsuchi ability passes the base usability checks.
        if (slot != AbilitySlot.SPECIAL && !KurotsuchiRuntime.isSpecialActive(player)) return false;
        return super.isAbilityUsable(player, slot);
    }

    /**
     * Runs the action only for a living ServerPlayer on a server level. Client-side, dead or
     * non-server players are dropped silently, so no runtime method is ever handed a client
     * player.
     */
    private static void server(Player player, Consumer<ServerPlayer> action) {
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.isAlive() && !serverPlayer.level().isClientSide()) {
            action.accept(serverPlayer);
        }
    }

    @Override protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(
                new ItemStack(Items.OBSIDIAN),
                new ItemStack(Items.COBBLESTONE),
                new ItemStack(Items.PHANTOM_MEMBRANE),
                new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.SCULK_CATALYST),
                new ItemStack(Items.BREEZE_ROD)
        );
    }

    @Override protected SorceryGuiInfo createGuiInfo() { return KurotsuchiSorceryGui.createGuiInfo(this); }

    /**
     * Built once and shared by every call to awakeningDisplay. The colour arguments are passed
     * exactly as written.
     */
    private static final AwakeningDisplay AWAKENING = AwakeningDisplay.awakening(
            "ui.kagurabachi_craft.kurotsuchi.awakening_name", "ui.kagurabachi_craft.kurotsuchi.awakening_name", "ui.kagurabachi_craft.kurotsuchi.awakening_ready",
            -14015437, -8758592, -15462372, -2139070256, -3424026, -1647361, -2700048
    );

    @Override public boolean toggleAwakening(ServerPlayer player) { return KurotsuchiRuntime.toggleAwakening(player); }
    @Override public float getAwakeningProgress(LivingEntity entity) { return KurotsuchiRuntime.getAwakenProgress(entity); }
    @Override public AwakeningDisplay awakeningDisplay() { return AWAKENING; }

    @Override public void setAwakeningProgress(ServerPlayer player, float value) { KurotsuchiRuntime.setAwakenProgress(player, value); }

    @Override public void onPlayerTick(Player player, PlayerTickEvent.Post event) {
        // Only server players reach tickSpecial, so the client tick does nothing here.
        if (player instanceof ServerPlayer serverPlayer) KurotsuchiRuntime.tickSpecial(serverPlayer);
    }

    @Override public void onLivingDeath(Player player, LivingDeathEvent event) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Cleanup happens only if the player's stored SorceryType is this sorcery's ID. Any
            // exception from reading the player data is swallowed, so death handling goes on
            // without cleanup.
            try {
                String sorceryId = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
                if (ID.equals(sorceryId)) KurotsuchiRuntime.cleanup(serverPlayer);
            } catch (Exception ignored) {}
        }
    }

    @Override public void onDeselected(Player player, String nextSorceryId) {
        // Runs cleanup whatever the next sorcery is, so runtime state does not carry over after a
        // switch.
        if (player instanceof ServerPlayer serverPlayer) KurotsuchiRuntime.cleanup(serverPlayer);
    }
}
