/*
 * Runs defense reactions for NPCs that CombatNpcProfiles marks as managed, with all state kept as
 * tick deadlines in the NPC's persistent NBT. On each incoming hit, handleIncomingHit tries a
 * parry first, which zeroes the damage and runs ExecuteParryProcedure. Failing that, it tries a
 * short block that halves the damage. Both reactions need the attacker close, visible and roughly
 * in front. Each tick, tick() syncs the kbc_combat_is_blocking flag with the block deadline and
 * publishes or clears the defensive intent through InteractionEngine, while clear() drops block
 * state and intent together.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.combat.clash.ExecuteParryProcedure;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class NPCDefenseRuntime {

    private static final String BLOCK_ACTIVE_UNTIL = "kbc_npc_defense_block_active_until";
    private static final String NEXT_BLOCK_REACT = "kbc_npc_defense_next_block_react";
    private static final String NEXT_PARRY_REACT = "kbc_npc_defense_next_parry_react";
    private static final String LAST_ATTACKER_UUID = "kbc_npc_defense_last_attacker_uuid";

    /**
     * The deadline is inclusive, so a block covers the tick it starts plus 6 more: starting at
     * tick 100 keeps it active through 106.
     */
    private static final long BLOCK_ACTIVE_TICKS = 6L;
    /**
     * The cooldown counts from block start, so a block started at tick 100 allows the next one
     * from tick 134.
     */
    private static final long BLOCK_REACTION_COOLDOWN_TICKS = 34L;
    /**
     * A parry at tick 200 allows the next parry from tick 310.
     */
    private static final long PARRY_REACTION_COOLDOWN_TICKS = 110L;
    private static final float BLOCK_DAMAGE_MULTIPLIER = 0.50f;
    /**
     * The distance check compares squared distance, so the limit there is 30.25.
     */
    private static final double REACTION_MAX_DISTANCE = 5.5D;
    /**
     * The dot product of horizontal unit vectors is compared with this value, so the attacker must
     * be within about 83 degrees either side of where the NPC faces.
     */
    private static final double REACTION_MIN_FRONT_DOT = 0.12D;

    private NPCDefenseRuntime() {
    }

    public static boolean isManagedNpc(LivingEntity entity) {
        return CombatNpcProfiles.isManagedDefenseNpc(entity);
    }

    public static void handleIncomingHit(LivingDamageEvent.Pre event, LivingEntity npc, LivingEntity attacker) {
        if (event == null || npc == null || attacker == null || !isManagedNpc(npc)) return;
        if (npc.level().isClientSide() || !npc.isAlive() || !attacker.isAlive()) return;
        if (npc.isAlliedTo(attacker) || npc.is(attacker)) return;

        long now = npc.level().getGameTime();
        CompoundTag nbt = npc.getPersistentData();
        // A webbed, coin-stunned or parry-stunned NPC loses any block and published intent, and
        // takes the hit unreduced.
        if (isHardCrowdControlled(npc, now)) {
            clear(npc);
            return;
        }

        boolean inReactionContext = hasValidReactionContext(npc, attacker);
        boolean blockActive = isBlockActive(npc, now);

        // The short-circuit means the random roll only happens once context and cooldown have
        // passed.
        if (inReactionContext
            && canParryNow(npc, now)
            && npc.getRandom().nextFloat() < resolveParryChance(npc)) {
            event.setNewDamage(0.0f);
            ExecuteParryProcedure.execute(npc, attacker);
            nbt.putLong(NEXT_PARRY_REACT, now + PARRY_REACTION_COOLDOWN_TICKS);
            // A parry ends any running block and its visible flag at once.
            nbt.putLong(BLOCK_ACTIVE_UNTIL, 0L);
            nbt.putBoolean("kbc_combat_is_blocking", false);
            nbt.putUUID(LAST_ATTACKER_UUID, attacker.getUUID());
            return;
        }

        // The !blockActive check means an ongoing block is not restarted and its cooldown is not
        // pushed further.
        if (inReactionContext
            && !blockActive
            && canStartBlockNow(npc, now)
            && npc.getRandom().nextFloat() < resolveBlockChance(npc)) {
            nbt.putLong(BLOCK_ACTIVE_UNTIL, now + BLOCK_ACTIVE_TICKS);
            nbt.putLong(NEXT_BLOCK_REACT, now + BLOCK_REACTION_COOLDOWN_TICKS);
            nbt.putBoolean("kbc_combat_is_blocking", true);
            blockActive = true;
        }

        // The reduction covers the hit that started the block and later hits until the deadline,
        // but only from the front and in range; a hit from behind during a block lands in full.
        if (blockActive && inReactionContext) {
            event.setNewDamage(Math.max(0.0f, event.getNewDamage() * BLOCK_DAMAGE_MULTIPLIER));
        }
    }

    public static void tick(LivingEntity npc) {
        if (npc == null || npc.level().isClientSide() || !isManagedNpc(npc)) return;
        if (!npc.isAlive()) {
            clear(npc);
            return;
        }
        long now = npc.level().getGameTime();
        CompoundTag nbt = npc.getPersistentData();
        boolean activeBlock = isBlockActive(npc, now);
        // The flag is written only when it differs from the deadline check.
        if (nbt.getBoolean("kbc_combat_is_blocking") != activeBlock) {
            nbt.putBoolean("kbc_combat_is_blocking", activeBlock);
        }
        // Once the block expires, a stored deadline is normalized to 0.
        if (!activeBlock && nbt.contains(BLOCK_ACTIVE_UNTIL)) {
            nbt.putLong(BLOCK_ACTIVE_UNTIL, 0L);
        }
        // Parry counts as ready slightly before its cooldown actually ends
        boolean parryReady = now + 2L >= nbt.getLong(NEXT_PARRY_REACT);
        // The intent is published only while a block is active, and it carries whether a parry is
        // ready.
        if (activeBlock) {
            InteractionEngine.publishDefensiveIntent(npc, parryReady);
        } else {
            InteractionEngine.clearPublishedIntent(npc);
        }
    }

    public static void clear(LivingEntity npc) {
        if (npc == null) return;
        CompoundTag nbt = npc.getPersistentData();
        nbt.putBoolean("kbc_combat_is_blocking", false);
        nbt.putLong(BLOCK_ACTIVE_UNTIL, 0L);
        nbt.remove(LAST_ATTACKER_UUID);
        InteractionEngine.clearPublishedIntent(npc);
    }

    private static boolean isBlockActive(LivingEntity npc, long now) {
        return now <= npc.getPersistentData().getLong(BLOCK_ACTIVE_UNTIL);
    }

    private static boolean canStartBlockNow(LivingEntity npc, long now) {
        // A missing key reads as 0, so an NPC that has never blocked may block immediately; the
        // same holds for parry below.
        return now >= npc.getPersistentData().getLong(NEXT_BLOCK_REACT);
    }

    private static boolean canParryNow(LivingEntity npc, long now) {
        return now >= npc.getPersistentData().getLong(NEXT_PARRY_REACT);
    }

    private static boolean hasValidReactionContext(LivingEntity npc, LivingEntity attacker) {
        if (npc.distanceToSqr(attacker) > REACTION_MAX_DISTANCE * REACTION_MAX_DISTANCE) return false;
        if (!npc.hasLineOfSight(attacker)) return false;

        Vec3 facing = normalizeHorizontal(npc.getLookAngle());
        Vec3 toAttacker = normalizeHorizontal(attacker.position().subtract(npc.position()));
        // Either vector is zero when the NPC looks straight up or down or the attacker stands
        // directly above, and then no reaction is allowed.
        if (facing.lengthSqr() <= 0.000001D || toAttacker.lengthSqr() <= 0.000001D) return false;
        return facing.dot(toAttacker) >= REACTION_MIN_FRONT_DOT;
    }

    private static boolean isHardCrowdControlled(LivingEntity npc, long now) {
        CompoundTag nbt = npc.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) return true;
        if (nbt.getBoolean(SorceryNbtKeys.COIN_STUNNED)) return true;
        // The parry-stun deadline is inclusive, like the block deadline.
        return now <= nbt.getLong("kbc_combat_parry_stunned_until");
    }

    private static float resolveParryChance(LivingEntity npc) {
        return CombatNpcProfiles.parryChance(npc);
    }

    private static float resolveBlockChance(LivingEntity npc) {
        return CombatNpcProfiles.blockChance(npc);
    }

    private static Vec3 normalizeHorizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
        // Near-vertical vectors map to ZERO instead of being normalized, which the caller then
        // rejects.
        return horizontal.lengthSqr() <= 0.000001D ? Vec3.ZERO : horizontal.normalize();
    }
}
