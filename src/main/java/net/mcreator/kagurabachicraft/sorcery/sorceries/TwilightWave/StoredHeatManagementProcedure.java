package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Builds StoredHeat from movement, jumping, hits dealt and damage taken; it only adds and never
 * caps or spends heat.
 */
public class StoredHeatManagementProcedure {

    // --- TWEAKABLE VALUES ---
    // You can easily adjust these rates to balance the Heat Economy
    private static final double HEAT_PER_BLOCK_WALKED = 1.0;       // Heat gained per block walked
    /**
     * This is added on every tick the player rises in the air, not once per jump, so one jump can
     * pay several times.
     */
    private static final double HEAT_PER_JUMP = 5.0;         // Heat gained per rising tick in the air
    private static final double HEAT_PER_ATTACK = 20.0; // Heat gained per attack
    private static final double HEAT_PER_DAMAGE_TAKEN = 10.0; // Heat gained per point of damage taken

    /**
     * Handles heat generation from physical activity.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null || !player.isAlive() || player.level().isClientSide()) return;

        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

        // 1. Track Movement and Jumping
        double dx = player.getX() - player.xo;
        // Deltas come from the previous-tick positions, so teleports count as movement too.
        double dy = player.getY() - player.yo;
        double dz = player.getZ() - player.zo;

        // Walking on ground
        if (player.onGround()) {
            // Only horizontal distance counts while on the ground, so walking up slopes gets no
            // vertical bonus.
            double distance = Math.sqrt(dx * dx + dz * dz);
            vars.StoredHeat += distance * HEAT_PER_BLOCK_WALKED;
        }

        // Jumping (Vertical delta is positive, player is off ground)
        if (dy > 0.05 && !player.onGround() && !player.isInWater()) {
            vars.StoredHeat += HEAT_PER_JUMP;
        }

        // 2. Sync periodically for smooth UI updates
        if (player.level().getGameTime() % 20 == 0) {
            // Syncing every 20 game ticks limits network traffic; in between, the client display
            // can lag by up to a second.
            vars.syncPlayerVariables(player);
        }
    }

    /**
     * Handles heat generation from combat. Uses Post to capture the final damage amount.
     */
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        // 1. Attacking an Entity (Generate Heat)
        DamageSource source = event.getSource();
        // Any hit by a player pays a flat 20, whatever its size, including hits on other players.
        if (source.getEntity() instanceof Player attacker && !attacker.level().isClientSide()) {
            KagurabachiCraftModVariables.PlayerVariables vars = attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

            // Simple flat gain per hit
            vars.StoredHeat += HEAT_PER_ATTACK;
            vars.syncPlayerVariables(attacker);
        }

        // 2. Taking Damage (Generate Heat)
        if (event.getEntity() instanceof Player damagedPlayer && !damagedPlayer.level().isClientSide()) {
            KagurabachiCraftModVariables.PlayerVariables vars = damagedPlayer.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

            // Use getNewDamage() since we are in the Post phase
            vars.StoredHeat += event.getNewDamage() * HEAT_PER_DAMAGE_TAKEN;
            vars.syncPlayerVariables(damagedPlayer);
        }
    }
}
