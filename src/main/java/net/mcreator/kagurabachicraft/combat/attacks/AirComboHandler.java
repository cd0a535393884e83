package net.mcreator.kagurabachicraft.combat.attacks;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Handles float-on-hit for the basic attack.
 * Applies a modest upward velocity boost when launching an attack
 * while airborne (jumping or falling).  Only triggers when the
 * player is NOT on the ground.
 */
@EventBusSubscriber
public class AirComboHandler {

    /** Modest float - just enough to stay airborne, not fly. */
    private static final double JUMP_BOOST = 0.25;

    /**
     * Server-only; a null player or a client-side call does nothing. Boosts only when the player
     * is airborne and in combat mode.
     */
    public static void execute(Player player) {
        if (player == null) return;
        if (player.level().isClientSide()) return;
        if (!player.level().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_AIR_COMBO)) return;

        CompoundTag nbt = player.getPersistentData();
        // Check if player is in air (jumping or falling)
        boolean inAir = !player.onGround();
        boolean combatMode = nbt.getBoolean("kbc_combat_mode");

        // Grounded attacks get no lift, so a normal swing never makes the player hop.
        if (inAir && combatMode) {
            ActorMovementRuntime.setVerticalVelocity(player, JUMP_BOOST);
            // Resetting fall distance stops a long air combo from building up fall damage for the
            // eventual landing.
            player.fallDistance = 0;
            // The velocity is set on the server; sending the motion packet makes the owning client
            // apply it at once instead of lagging behind.
            if (player instanceof ServerPlayer sp)
                sp.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    /**
     * Unlike execute, this also lifts the player when only the clash target is airborne, so both
     * stay at a similar height. A null target counts as grounded.
     */
    public static void executeForClash(Player player, Player target) {
        if (player == null) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        boolean combatMode = nbt.getBoolean("kbc_combat_mode");

        if (!combatMode)
            return;

        boolean airCombatant = !player.onGround();
        boolean airTarget = target != null && !target.onGround();
        if (airCombatant || airTarget) {
            ActorMovementRuntime.setVerticalVelocity(player, JUMP_BOOST);
            player.fallDistance = 0;
            if (player instanceof ServerPlayer sp) {
                sp.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
        }
    }

    // NeoForge event bus target. PlayerInputHandler cancels this event in combat mode, so the
    // lift also listens to a cancelled event, whichever listener runs first.
    @SubscribeEvent(receiveCanceled = true)
    public static void onPlayerAttack(AttackEntityEvent event) {
        execute(event.getEntity());
    }
}
