package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.List;

import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.item.CloudGougerItem;
import net.mcreator.kagurabachicraft.item.EntenItem;
import net.mcreator.kagurabachicraft.item.FlameBoneItem;
import net.mcreator.kagurabachicraft.item.KumeyuriItem;
import net.mcreator.kagurabachicraft.item.MagatsumiItem;
import net.mcreator.kagurabachicraft.item.MurasamaItem;
import net.mcreator.kagurabachicraft.item.TobimuneItem;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles blocking attacks with Aka (Red) stance.
 * When Red stance is active, blocks attacks and copies the attacker's ability.
 */
public class AkaFishBlockingHandler {

    /**
     * Damage arriving more than 2 game ticks after the attacker's recorded ability use is treated
     * as a plain hit and is not blocked; at tick 100 a use stamped at tick 98 counts, one at tick
     * 97 does not.
     */
    private static final int ABILITY_DETECTION_WINDOW_TICKS = 2;
    /**
     * Passed to inflate, so the search box reaches 8 blocks past the player's bounding box on
     * every side, not a radius from the player's position.
     */
    private static final double PROXIMITY_COPY_RANGE = 8.0;

    /**
     * Called on LivingDamageEvent.Pre - cancels damage when Red stance is active and copies ability.
     * This is called on the server side.
     */
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Only process on server side
        if (event.getEntity().level().isClientSide()) return;

        // Only players can block. Non-player victims and damage with no living source fall through
        // untouched.
        if (!(event.getEntity() instanceof Player victim)) return;

        // Get attacker entity
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;

        // Check if Red stance is active
        if (!ExecuteEntenUtilityProcedure.isRedStanceActive(victim)) return;

        // Game time is used rather than tickCount because the stamps on the attacker are compared
        // against it, and both sides must share one clock.
        long currentTick = victim.level().getGameTime();

        // Check which slot the attacker used within the window
        AbilitySlot usedSlot = null;
        String attackerSorceryId = null;
        String radialOptionId = null;
        
        // Player attackers are read from their own persistent stamps. Any other living attacker
        // goes through the NPC keys and the held-item lookup below.
        if (attacker instanceof Player playerAttacker) {
            CompoundTag attackerNbt = playerAttacker.getPersistentData();
            // Both keys are required. A slot without a tick, or a tick without a slot, cannot be
            // checked against the window, so the hit is not blocked.
            if (!attackerNbt.contains("kbc_last_used_ability_slot") || !attackerNbt.contains("kbc_last_used_ability_tick")) {
                return; // Attacker didn't use an ability recently
            }

            long abilityUsedTick = attackerNbt.getLong("kbc_last_used_ability_tick");
            // A stamp from the future gives a negative difference and so counts as recent.
            if (currentTick - abilityUsedTick > ABILITY_DETECTION_WINDOW_TICKS) {
                return; // Ability was too long ago
            }

            // valueOf is case-sensitive and throws on any unknown name, including the empty
            // string. A stale or foreign slot name therefore ends the block instead of crashing
            // the event.
            String slotName = attackerNbt.getString("kbc_last_used_ability_slot");
            try {
                usedSlot = AbilitySlot.valueOf(slotName);
            } catch (IllegalArgumentException e) {
                return; // Invalid slot name
            }

            // The sorcery stamped with the ability is preferred, because the attacker's current
            // SorceryType may already have changed since the ability was used.
            KagurabachiCraftModVariables.PlayerVariables attackerVars = playerAttacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            // Try to get sorcery ID from ability tick NBT first, then fallback to PlayerVariables
            if (attackerNbt.contains("kbc_last_used_sorcery_id")) {
                attackerSorceryId = attackerNbt.getString("kbc_last_used_sorcery_id");
            } else {
                attackerSorceryId = attackerVars.SorceryType;
            }
            // Get the radial option ID if stored
            if (attackerNbt.contains("kbc_last_used_radial_option_id")) {
                radialOptionId = attackerNbt.getString("kbc_last_used_radial_option_id");
            }
        } else {
            // For NPCs/mobs, track ability usage separately
            usedSlot = getNPCAbilitySlot(attacker, currentTick);
            if (usedSlot == null) {
                return; // NPC didn't use an ability recently
            }
            
            // Get NPC's sorcery ID
            attackerSorceryId = getNPCSorceryType(attacker);
        }

        // Clean up quotes if present
        if (attackerSorceryId != null) {
            // Stored IDs may carry literal quote characters. Stripping them lets a value such as
            // "\"Enten\"" match the registry key Enten.
            attackerSorceryId = attackerSorceryId.replace("\"", "").trim();
        }

        // An NPC with no identifiable sorcery yields the empty string, which lands here and leaves
        // the damage unblocked.
        if (attackerSorceryId == null || attackerSorceryId.isEmpty() || attackerSorceryId.equals("\"\"")) {
            return;
        }

        // Get the ability to check activation type
        var attackerSorcery = SorceryRegistry.get(attackerSorceryId);
        if (attackerSorcery == null) return;

        // An attacker with a sorcery but nothing registered in that slot is not blocked. Blocking
        // happens only when there is something to copy.
        var abilityOpt = attackerSorcery.getAbility(usedSlot);
        if (abilityOpt.isEmpty()) return;

        // Get activation type (null check)
        var activationType = attackerSorcery.getAbility(usedSlot)
            .map(ability -> ability.activationType())
            .orElse(null);
        if (activationType == null) return;

        // Damage is zeroed only after every lookup has succeeded, so a failed lookup never
        // produces a block that copies nothing.
        event.setNewDamage(0.0F);

        // Copy the ability from attacker (including radial option if present)
        ExecuteEntenUtilityProcedure.copyAbilityFromAttacker(
            victim, 
            attacker, 
            attackerSorceryId, 
            usedSlot, 
            activationType,
            radialOptionId
        );

        // Send message to defender
        victim.sendSystemMessage(Component.literal("Aka (Red): Blocked " + attacker.getName().getString() + "'s attack!")
            .withStyle(ChatFormatting.RED));
    }

    /**
     * Get the sorcery type for an NPC.
     */
    private static String getNPCSorceryType(LivingEntity npc) {
        // Held items are checked before the entity type, so a Sojo or Hiyuki holding another
        // listed sword reports that sword's sorcery.
        Item mainHandItem = npc.getMainHandItem().getItem();
        
        // Check the held sword
        if (mainHandItem instanceof EntenItem) {
            return "Enten";
        }
        if (mainHandItem instanceof CloudGougerItem) {
            return "CloudGouger";
        }
        if (mainHandItem instanceof TobimuneItem) {
            return "Tobimune";
        }
        if (mainHandItem instanceof MurasamaItem) {
            return "Murasama";
        }
        if (mainHandItem instanceof KumeyuriItem) {
            return "Kumeyuri";
        }
        if (mainHandItem instanceof MagatsumiItem) {
            return "Magatsumi";
        }
        if (mainHandItem instanceof FlameBoneItem) {
            return "FlameBone";
        }
        
        // Check for Sojo entity
        if (npc instanceof SojoEntity) {
            return "CloudGouger";
        }
        
        // Check for Hiyuki entity
        if (npc instanceof HiyukiEntity) {
            return "FlameBone";
        }
        
        // Check NBT for sorcery type
        CompoundTag nbt = npc.getPersistentData();
        if (nbt.contains("kbc_npc_sorcery_type")) {
            // The canonical key wins when both keys exist. The legacy value is copied into the
            // canonical key on first read, so later reads take the earlier branch.
            return nbt.getString("kbc_npc_sorcery_type");
        }
        if (nbt.contains("npcSorceryType")) {
            String value = nbt.getString("npcSorceryType");
            nbt.putString("kbc_npc_sorcery_type", value);
            return value;
        }
        
        // The empty string means unknown. The caller treats it as "do not block".
        return "";
    }

    /**
     * Get the ability slot an NPC recently used.
     */
    private static AbilitySlot getNPCAbilitySlot(LivingEntity npc, long currentTick) {
        CompoundTag nbt = npc.getPersistentData();
        boolean hasCanonical = nbt.contains("kbc_npc_last_used_ability_slot")
            && nbt.contains("kbc_npc_last_used_ability_tick");
        boolean hasLegacy = nbt.contains("npcLastUsedAbilitySlot")
            && nbt.contains("npcLastUsedAbilityTick");

        // Check if NPC recently used an ability
        if (!hasCanonical && !hasLegacy) {
            return null;
        }
        
        // Canonical keys are used only when both the slot and the tick exist. A half-written
        // canonical pair falls back to the legacy keys.
        String abilitySlotKey = hasCanonical
            ? "kbc_npc_last_used_ability_slot"
            : "npcLastUsedAbilitySlot";
        String abilityTickKey = hasCanonical
            ? "kbc_npc_last_used_ability_tick"
            : "npcLastUsedAbilityTick";

        long abilityUsedTick = nbt.getLong(abilityTickKey);
        if (currentTick - abilityUsedTick > ABILITY_DETECTION_WINDOW_TICKS) {
            return null; // Ability was too long ago
        }

        // Migration happens before valueOf, so even a slot name that later fails to parse is
        // copied into the canonical keys.
        try {
            String slotName = nbt.getString(abilitySlotKey);
            // Promote legacy values into canonical keys for ongoing runtime usage.
            if (!hasCanonical) {
                nbt.putString("kbc_npc_last_used_ability_slot", slotName);
                nbt.putLong("kbc_npc_last_used_ability_tick", abilityUsedTick);
            }
            return AbilitySlot.valueOf(slotName);
        } catch (IllegalArgumentException e) {
            return null; // Invalid slot name
        }
    }

    /**
     * Called on PlayerTick - copies abilities from nearby players while in Red stance.
     * This is an additional layer of proximity-based copying.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // This cast guard is what makes the ServerLevel-only searches below valid. The client
        // check above only exits earlier.
        if (!(player.level() instanceof ServerLevel level)) return;

        // Only check every 5 ticks
        if (player.tickCount % 5 != 0) return;

        // Check if Red stance is active
        if (!ExecuteEntenUtilityProcedure.isRedStanceActive(player)) return;

        // Skip if already has a copied ability (don't override active copy)
        CompoundTag playerNbt = player.getPersistentData();
        // While a copy is held, proximity copying is skipped, so a nearby player can never replace
        // the current copy.
        if (playerNbt.contains(SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID)) return;

        long currentTick = level.getGameTime();

        // Find nearby players that might have used abilities
        AABB searchBox = player.getBoundingBox().inflate(PROXIMITY_COPY_RANGE);
        // The victim, dead players and spectators are excluded, so only players who can actually
        // be seen acting are sources.
        List<Player> nearbyPlayers = level.getEntitiesOfClass(Player.class, searchBox, 
            p -> p != player && p.isAlive() && !p.isSpectator());

        // The first successful copy ends the whole scan. This is needed because each copy sets the
        // copied-sorcery state that line 254 guards on. Check order decides priority: Tobimune
        // primary, then utility, then special, then CloudGouger.
        for (Player nearbyPlayer : nearbyPlayers) {
            // Check for Tobimune primary hold
            if (checkTobimunePrimaryCopy(player, nearbyPlayer, currentTick)) break;

            // Check for Tobimune utility (Phoenix) active
            if (checkTobimuneUtilityCopy(player, nearbyPlayer)) break;

            // Check for Tobimune special (Suzaku) active
            if (checkTobimuneSpecialCopy(player, nearbyPlayer)) break;

            // Check for CloudGouger charging
            if (checkCloudGougerUtilityCopy(player, nearbyPlayer, currentTick)) break;
        }
    }

    /**
     * Check for Tobimune primary being held nearby.
     */
    private static boolean checkTobimunePrimaryCopy(Player victim, Player attacker, long currentTick) {
        KagurabachiCraftModVariables.PlayerVariables attackerVars = 
            attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

        if (!"Tobimune".equals(attackerVars.SorceryType)) return false;

        // Check if attacker is holding the unsheathed sword
        ItemStack mainHand = attacker.getMainHandItem();
        ItemStack offHand = attacker.getOffhandItem();
        // A missing SHEATHED_COMPONENT reads as 0, so a sword without the component counts as
        // unsheathed.
        boolean hasTobimune = (mainHand.is(KagurabachiCraftModItems.TOBIMUNE.get()) 
            && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0)
            || (offHand.is(KagurabachiCraftModItems.TOBIMUNE.get())
            && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0);

        if (!hasTobimune) return false;

        // Check for primary hold state (using holding NBT flag)
        CompoundTag attackerNbt = attacker.getPersistentData();
        // A missing holding flag reads as false, which means "not holding".
        boolean isHolding = attackerNbt.getBoolean(SorceryNbtKeys.isHolding("Tobimune", AbilitySlot.PRIMARY));

        if (!isHolding) return false;

        // Copy the primary ability
        var tobimuneSorcery = SorceryRegistry.get("Tobimune");
        if (tobimuneSorcery == null) return false;

        var abilityOpt = tobimuneSorcery.getAbility(AbilitySlot.PRIMARY);
        if (abilityOpt.isEmpty()) return false;

        var activationType = tobimuneSorcery.getAbility(AbilitySlot.PRIMARY)
            .map(ability -> ability.activationType())
            .orElse(null);
        if (activationType == null) return false;

        ExecuteEntenUtilityProcedure.copyAbilityFromAttacker(victim, attacker, "Tobimune", AbilitySlot.PRIMARY, activationType);
        victim.sendSystemMessage(Component.literal("Aka (Red): Copied Tobimune Primary from nearby player!")
            .withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Check for Tobimune utility (Phoenix Evasion) being active nearby.
     */
    private static boolean checkTobimuneUtilityCopy(Player victim, Player attacker) {
        CompoundTag attackerNbt = attacker.getPersistentData();
        if (!attackerNbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE)) return false;

        KagurabachiCraftModVariables.PlayerVariables attackerVars = 
            attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        if (!"Tobimune".equals(attackerVars.SorceryType)) return false;

        var tobimuneSorcery = SorceryRegistry.get("Tobimune");
        if (tobimuneSorcery == null) return false;

        var abilityOpt = tobimuneSorcery.getAbility(AbilitySlot.UTILITY);
        if (abilityOpt.isEmpty()) return false;

        var activationType = tobimuneSorcery.getAbility(AbilitySlot.UTILITY)
            .map(ability -> ability.activationType())
            .orElse(null);
        if (activationType == null) return false;

        ExecuteEntenUtilityProcedure.copyAbilityFromAttacker(victim, attacker, "Tobimune", AbilitySlot.UTILITY, activationType);
        victim.sendSystemMessage(Component.literal("Aka (Red): Copied Tobimune Utility from nearby player!")
            .withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Check for Tobimune special (Suzaku) being active nearby.
     */
    private static boolean checkTobimuneSpecialCopy(Player victim, Player attacker) {
        CompoundTag attackerNbt = attacker.getPersistentData();
        if (!attackerNbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)) return false;

        KagurabachiCraftModVariables.PlayerVariables attackerVars = 
            attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        if (!"Tobimune".equals(attackerVars.SorceryType)) return false;

        var tobimuneSorcery = SorceryRegistry.get("Tobimune");
        if (tobimuneSorcery == null) return false;

        var abilityOpt = tobimuneSorcery.getAbility(AbilitySlot.SPECIAL);
        if (abilityOpt.isEmpty()) return false;

        var activationType = tobimuneSorcery.getAbility(AbilitySlot.SPECIAL)
            .map(ability -> ability.activationType())
            .orElse(null);
        if (activationType == null) return false;

        ExecuteEntenUtilityProcedure.copyAbilityFromAttacker(victim, attacker, "Tobimune", AbilitySlot.SPECIAL, activationType);
        victim.sendSystemMessage(Component.literal("Aka (Red): Copied Tobimune Special (Suzaku) from nearby player!")
            .withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Check for CloudGouger utility being charged or just released nearby.
     */
    private static boolean checkCloudGougerUtilityCopy(Player victim, Player attacker, long currentTick) {
        KagurabachiCraftModVariables.PlayerVariables attackerVars = 
            attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        if (!"CloudGouger".equals(attackerVars.SorceryType)) return false;

        ItemStack mainHand = attacker.getMainHandItem();
        ItemStack offHand = attacker.getOffhandItem();
        boolean hasCloudGouger = (mainHand.is(KagurabachiCraftModItems.CLOUD_GOUGER.get())
            && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0)
            || (offHand.is(KagurabachiCraftModItems.CLOUD_GOUGER.get())
            && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0);
        
        if (!hasCloudGouger) return false;

        CompoundTag attackerNbt = attacker.getPersistentData();

        // Check if charging
        boolean isCharging = attackerNbt.getBoolean(SorceryNbtKeys.isCharging("CloudGouger", AbilitySlot.UTILITY));

        // Check if recently used (within 40 ticks)
        boolean recentlyUsed = false;
        if (attackerNbt.contains("kbc_last_used_ability_slot") && attackerNbt.contains("kbc_last_used_ability_tick")) {
            String slotName = attackerNbt.getString("kbc_last_used_ability_slot");
            long abilityTick = attackerNbt.getLong("kbc_last_used_ability_tick");
            // This uses a 40-tick window, much wider than the 2-tick blocking window, because the
            // utility stays copyable for about 2 seconds after release. The slot is compared by
            // name and is not parsed.
            if ("UTILITY".equals(slotName) && (currentTick - abilityTick <= 40)) {
                recentlyUsed = true;
            }
        }

        if (!isCharging && !recentlyUsed) return false;

        var cloudGougerSorcery = SorceryRegistry.get("CloudGouger");
        if (cloudGougerSorcery == null) return false;

        var abilityOpt = cloudGougerSorcery.getAbility(AbilitySlot.UTILITY);
        if (abilityOpt.isEmpty()) return false;

        var activationType = cloudGougerSorcery.getAbility(AbilitySlot.UTILITY)
            .map(ability -> ability.activationType())
            .orElse(null);
        if (activationType == null) return false;

        ExecuteEntenUtilityProcedure.copyAbilityFromAttacker(victim, attacker, "CloudGouger", AbilitySlot.UTILITY, activationType);
        victim.sendSystemMessage(Component.literal("Aka (Red): Copied CloudGouger Utility from nearby player!")
            .withStyle(ChatFormatting.RED));
        return true;
    }
}
