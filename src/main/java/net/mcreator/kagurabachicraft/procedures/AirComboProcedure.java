package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Registered on the game event bus; every player attack, on any entity, triggers the air-combo
 * check.
 */
@EventBusSubscriber
public class AirComboProcedure {
    // Constantes de la mécanique
    private static final double JUMP_BOOST = 0.25;
    public static final String COMBAT_MODE_TAG = "CombatMode";

    // La logique principale est isolée dans cette méthode, appelée lorsque le joueur attaque une entité.
    public static void execute(Player player) {
        // Motion is only changed server-side; the client learns of it through the packet sent
        // below.
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        boolean isInAir = !player.onGround();
        // getBoolean returns false when the tag is absent, so players who never set the tag get no
        // boost.
        boolean inCombatMode = nbt.getBoolean(COMBAT_MODE_TAG);

        if (isInAir && inCombatMode) {
            // Horizontal momentum is kept and only the vertical component is overwritten, so a
            // boost while rising also caps upward speed at the same value.
            Vec3 currentDelta = player.getDeltaMovement();

            // On applique une nouvelle impulsion qui annule la chute et donne un boost
            player.setDeltaMovement(currentDelta.x, JUMP_BOOST, currentDelta.z);
            // Resetting fall distance means chaining hits in the air never accumulates fall damage
            // from the height gained so far.
            player.fallDistance = 0;

            // Synchronisation avec le client
            if (player instanceof ServerPlayer serverPlayer) {
                // Without this packet the client keeps predicting its own motion and the boost
                // would not be visible or felt.
                serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
        }
    }
    // Cet écouteur d'événement appelle simplement la méthode `execute` à chaque attaque du joueur.
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        execute(player);
    }


}
