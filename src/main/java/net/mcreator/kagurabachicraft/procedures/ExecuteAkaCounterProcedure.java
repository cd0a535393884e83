/*
 * Fires a stored absorbed attack back out for a player, on the server only. It reads the
 * "entenAbsorbedAttack" compound from the player's persistent data and switches on its "attack_id"
 * to call the matching Execute…Procedure. Some ids also need a "params" sub-compound. When a case
 * runs, it plays a sound, sends red dust and clears "enten_utility_cooldown". Once the stored tag
 * exists, both it and the "entenAkaHasAbsorbed" flag are removed whatever the outcome.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ExecuteAkaCounterProcedure {
    public static void execute(Player player) {
        // On the client this returns at once, so all data changes and effects happen only on the
        // server.
        if (player == null || player.level().isClientSide()) return;

        CompoundTag persistentData = player.getPersistentData();

        // If nothing was absorbed, the cleanup at the end is skipped too, so an
        // "entenAkaHasAbsorbed" flag would stay untouched.
        if (!persistentData.contains("entenAbsorbedAttack")) {
            return;
        }

        // Ambil info serangan untuk dieksekusi
        CompoundTag absorbedAttack = persistentData.getCompound("entenAbsorbedAttack");
        // An id that matches no case leaves counterExecuted false: there are no effects and the
        // cooldown is kept, but the stored attack is still removed.
        String attackId = absorbedAttack.getString("attack_id");
        // params stays null when the sub-compound is absent, and the cases that need it then do
        // nothing.
        CompoundTag params = absorbedAttack.contains("params") ? absorbedAttack.getCompound("params") : null;

        boolean counterExecuted = false;

        switch (attackId) {
            case "enten_primary":
                ExecuteEntenPrimaryProcedure.execute(player);
                counterExecuted = true;
                break;
            case "enten_secondary":
                if (params != null) {
                    // getInt gives 0 if "fishConsumed" is missing from params.
                    ExecuteEntenSecondaryProcedure.execute(player, params.getInt("fishConsumed"));
                    counterExecuted = true;
                }
                break;
            case "isou_primary":
                ExecuteIsouPrimaryProcedure.execute(player);
                counterExecuted = true;
                break;
            case "isou_secondary":
                if (params != null) {
                    ExecuteIsouSecondaryProcedure.execute(player, params.getLong("chargeDuration"));
                    counterExecuted = true;
                }
                break;
            case "tobimune_primary":
                ExecuteTobimunePrimaryProcedure.execute(player);
                counterExecuted = true;
                break;
            case "tobimune_secondary":
                ExecuteTobimuneSecondaryProcedure.execute(player);
                counterExecuted = true;
                break;
            case "flame_bone_primary":
                ExecuteFlameBonePrimaryProcedure.execute(player);
                counterExecuted = true;
                break;
            case "flame_bone_secondary":
            // Both ids replay as the dash with a fixed 60L. params is only checked for presence
            // here and is never read.
            case "flame_bone_jump_slam":
                if (params != null) {
                    ExecuteFlameBoneSecondaryDashProcedure.execute(player, 60L);
                    counterExecuted = true;
                }
                break;
        }

        if (counterExecuted) {
            // Kirim efek visual dan suara counter khusus
            player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.0f, 1.2f);
            // The dust appears one block ahead of the eyes along the look vector. For example,
            // looking straight along +X puts it at x+1, eye height.
            if (player.level() instanceof ServerLevel sl) {
                Vec3 lookVec = player.getLookAngle();
                // Semburan energi merah di depan mata pemain
                sl.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 1.5f),
                        player.getX() + lookVec.x, player.getEyeY() + lookVec.y, player.getZ() + lookVec.z,
                        25, 0.2, 0.2, 0.2, 0.05);
            }
            // The cooldown is reset only after a counter has actually fired.
            persistentData.remove("enten_utility_cooldown");
        }

        // Hapus data serapan setelah ditembakkan, apapun hasilnya
        persistentData.remove("entenAbsorbedAttack");
        persistentData.remove("entenAkaHasAbsorbed"); // Bersihkan juga flag utama
    }
}
