/*
 * Keeps a timed NPC block in the NPC's persistent NBT, and changes that state only on the server.
 * activateBlock starts a 20-tick block, but only when SojoReactionSystem picks BLOCK for the
 * incoming attack. updateBlock then extends or ends that block each time it is called, and
 * deactivateBlock clears it. isBlocking checks both the flag and the deadline, and
 * applyBlockReduction halves damage while that check holds.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.entity.ai.PlayerActionTracker;
import net.mcreator.kagurabachicraft.entity.ai.SojoReactionSystem;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class NPCBlockProcedure {

    public static boolean activateBlock(LivingEntity npc, Player attacker) {
        if (npc == null || attacker == null) return false;
        if (npc.level().isClientSide()) return false;
        var reaction = SojoReactionSystem.analyzeIncomingAttack(npc, attacker);
        if (reaction.type != SojoReactionSystem.ReactionType.BLOCK) return false;
        CompoundTag nbt = npc.getPersistentData();
        // An ongoing block returns true without restarting, so repeated calls neither move the
        // deadline nor emit more particles.
        if (nbt.getBoolean("npc_is_blocking")) return true;
        long currentTick = npc.level().getGameTime();
        nbt.putBoolean("npc_is_blocking", true);
        nbt.putLong("npc_block_start_tick", currentTick);
        // Starting at tick 1000 gives a deadline of 1020, and the NPC counts as blocking through
        // tick 1020 because the checks below use <= and >.
        nbt.putLong("npc_block_until_tick", currentTick + 20);
        if (npc.level() instanceof ServerLevel serverLevel) {
            // The sparks come from the middle of the bounding box, half its height above the feet.
            Vec3 npcPos = npc.position().add(0, npc.getBbHeight() / 2.0F, 0);
            serverLevel.sendParticles(KagurabachiCraftModParticleTypes.SPARK_FIRE.get(),
                npcPos.x, npcPos.y, npcPos.z, 5, 0.1, 0.1, 0.1, 0.02);
        }
        return true;
    }

    /**
     * Each attack the attacker makes pushes the end to 20 ticks after that attack; with a
     * null attacker the block only runs out on its timer.
     */
    public static void updateBlock(LivingEntity npc, Player attacker) {
        if (npc == null || npc.level().isClientSide()) return;
        CompoundTag nbt = npc.getPersistentData();
        if (!nbt.getBoolean("npc_is_blocking")) return;
        long currentTick = npc.level().getGameTime();
        long blockEndTick = nbt.getLong("npc_block_until_tick");
        if (currentTick > blockEndTick) {
            deactivateBlock(npc);
            return;
        }
        if (attacker != null) {
            PlayerActionTracker.PlayerAction lastAction = PlayerActionTracker.getLastAction(attacker);
            long lastActionTick = PlayerActionTracker.getLastActionTick(attacker);
            if (lastAction == PlayerActionTracker.PlayerAction.LIGHT_ATTACK ||
                lastAction == PlayerActionTracker.PlayerAction.HEAVY_ATTACK) {
                // Max keeps an old tracked attack from shortening the block: with an end of 1020
                // and an attack at 1015 the end becomes 1035, but with an attack at 990 it stays
                // 1020.
                nbt.putLong("npc_block_until_tick", Math.max(blockEndTick, lastActionTick + 20));
            } else if (currentTick - lastActionTick > 20) {
                deactivateBlock(npc);
            }
        }
    }

    public static void deactivateBlock(LivingEntity npc) {
        if (npc == null || npc.level().isClientSide()) return;
        CompoundTag nbt = npc.getPersistentData();
        nbt.putBoolean("npc_is_blocking", false);
        // Only the flag and the deadline are reset; npc_block_start_tick keeps its old value.
        nbt.putLong("npc_block_until_tick", 0);
    }

    public static boolean isBlocking(LivingEntity npc) {
        if (npc == null || npc.level().isClientSide()) return false;
        CompoundTag nbt = npc.getPersistentData();
        if (!nbt.getBoolean("npc_is_blocking")) return false;
        long currentTick = npc.level().getGameTime();
        // An expired deadline reads as not blocking even while the flag is still true, before
        // updateBlock clears it.
        return currentTick <= nbt.getLong("npc_block_until_tick");
    }

    public static float applyBlockReduction(LivingEntity npc, float damage) {
        // NPCs that NPCDefenseRuntime manages get damage back unchanged here, because that class
        // applies its own block multiplier.
        if (NPCDefenseRuntime.isManagedNpc(npc)) return damage;
        if (!isBlocking(npc)) return damage;
        return damage * 0.5f;
    }
}
