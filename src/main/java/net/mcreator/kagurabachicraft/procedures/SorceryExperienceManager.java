/*
 * Converts damage dealt by server-side players into per-technique sorcery experience and grants
 * mastery advancements once the running totals reach fixed thresholds. A post-damage event handler
 * reads an attack tag attached to the damage source, turns half the damage into experience, and
 * routes it by attack-id prefix to the flame bone or enten adder. Each adder updates the synced
 * player variables and then re-checks that technique's thresholds, completing any advancement that
 * was reached. Static query methods let other code test whether a server player has finished each
 * mastery advancement.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class SorceryExperienceManager {

    // --- Флейм боне ---
    private static final double MASTERY_FLAME_BONE_XP_THRESHOLD = 0;
    /**
     * Totals are cumulative and never reset here, so reaching 2000 flame bone XP grants both flame
     * bone advancements in the same check.
     */
    private static final double MASTERY_FLAME_BONE_RIBS_XP_THRESHOLD = 2000;
    private static final ResourceLocation MASTERY_FLAME_BONE_ADV =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "mastery_flame_bone");
    private static final ResourceLocation MASTERY_FLAME_BONE_RIBS_ADV =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "mastery_flame_bone_ribs");

    // --- Энтэн ---
    private static final double MASTERY_ENTEN_SHRED_XP_THRESHOLD = 1000;
    private static final double MASTERY_ENTEN_NISHIKI_SUPPORT_XP_THRESHOLD = 2000;
    private static final ResourceLocation MASTERY_ENTEN_SHRED_ADV =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "mastery_enten_kuro_shread");
    private static final ResourceLocation MASTERY_ENTEN_NISHIKI_SUPPORT_ADV =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "mastery_enten_nishiki_support");


    // Обработчик события для ПОСЛЕ нанесения урона
    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        // Only damage whose causing entity is a server player earns experience; mobs, projectiles
        // without a player owner and client-side players are skipped.
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();

        if (attacker instanceof ServerPlayer player) {
            // Damage without attached attack data, such as ordinary melee, yields null and earns
            // nothing.
            CompoundTag attackData = AttackData.getAttackData(source);
            if (attackData != null) {
                String attackId = attackData.getString("attack_id");
                // Uses the event's original damage rather than the final amount, so 12 original
                // damage gives 6 experience.
                double experienceGained = event.getOriginalDamage() * 0.5; // 50% от урона идет в опыт

                // Ids are matched by prefix, so every variant such as a name starting with
                // flame_bone counts toward the same pool; ids matching neither prefix grant
                // nothing.
                if (attackId.startsWith("flame_bone")) {
                    addFlameBoneExperience(player, experienceGained);
                } else if (attackId.startsWith("enten")) {
                    addEntenExperience(player, experienceGained);
                }
            }
        }
    }

    // --- Система Флейм Боне ---
    public static void addFlameBoneExperience(ServerPlayer player, double amount) {
        // Zero or negative amounts are ignored, so the total can only grow through this method.
        if (amount <= 0) return;
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        vars.FlameBoneSorceryXP += amount;
        // Syncs before granting advancements so the client sees the new total even if no threshold
        // is crossed.
        vars.syncPlayerVariables(player);
        checkAndGrantFlameBoneAdvancements(player, vars.FlameBoneSorceryXP);
    }

    private static void checkAndGrantFlameBoneAdvancements(ServerPlayer player, double currentXp) {
        // With a threshold of 0, the first positive gain already meets it unless the stored total
        // was negative.
        if (currentXp >= MASTERY_FLAME_BONE_XP_THRESHOLD) {
            grantAdvancement(player, MASTERY_FLAME_BONE_ADV);
        }
        // Checked on every gain; grantAdvancement skips advancements already done, so repeated
        // passes over the threshold are harmless.
        if (currentXp >= MASTERY_FLAME_BONE_RIBS_XP_THRESHOLD) {
            grantAdvancement(player, MASTERY_FLAME_BONE_RIBS_ADV);
        }
    }

    // --- Система Энтэн ---
    public static void addEntenExperience(ServerPlayer player, double amount) {
        if (amount <= 0) return;
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        vars.EntenSorceryXP += amount;
        vars.syncPlayerVariables(player);
        checkAndGrantEntenAdvancements(player, vars.EntenSorceryXP);
    }

    /**
     * Example: 900 stored plus 150 gives 1050, which grants the shred advancement but not the 2000
     * nishiki support one.
     */
    private static void checkAndGrantEntenAdvancements(ServerPlayer player, double currentXp) {
        if (currentXp >= MASTERY_ENTEN_SHRED_XP_THRESHOLD) {
            grantAdvancement(player, MASTERY_ENTEN_SHRED_ADV);
        }
        if (currentXp >= MASTERY_ENTEN_NISHIKI_SUPPORT_XP_THRESHOLD) {
            grantAdvancement(player, MASTERY_ENTEN_NISHIKI_SUPPORT_ADV);
        }
    }


    // --- Вспомогательные методы ---
    public static void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        // The lookup returns null when no advancement with this id is loaded, in which case
        // nothing is granted.
        AdvancementHolder advancementHolder = player.getServer().getAdvancements().get(advancementId);
        if (advancementHolder != null) {
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancementHolder);
            // Awarding every remaining criterion is what completes the advancement regardless of
            // how many criteria its definition has.
            if (!progress.isDone()) {
                for (String criterion : progress.getRemainingCriteria()) {
                    player.getAdvancements().award(advancementHolder, criterion);
                }
            }
        }
    }

    // --- Методы проверки ---
    public static boolean hasMasteryFlameBone(Player player) {
        // Advancement progress is only readable on the server, so client-side players always
        // report false.
        if (player instanceof ServerPlayer serverPlayer) {
            AdvancementHolder advancementHolder = serverPlayer.getServer().getAdvancements().get(MASTERY_FLAME_BONE_ADV);
            // getOrStartProgress creates an empty progress entry if the player has none yet, which
            // then reports not done.
            return advancementHolder != null && serverPlayer.getAdvancements().getOrStartProgress(advancementHolder).isDone();
        }
        return false;
    }

    public static boolean hasMasteryFlameBoneRibs(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            AdvancementHolder advancementHolder = serverPlayer.getServer().getAdvancements().get(MASTERY_FLAME_BONE_RIBS_ADV);
            return advancementHolder != null && serverPlayer.getAdvancements().getOrStartProgress(advancementHolder).isDone();
        }
        return false;
    }

    public static boolean hasMasteryEntenKuroShred(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            AdvancementHolder advancementHolder = serverPlayer.getServer().getAdvancements().get(MASTERY_ENTEN_SHRED_ADV);
            return advancementHolder != null && serverPlayer.getAdvancements().getOrStartProgress(advancementHolder).isDone();
        }
        return false;
    }

    public static boolean hasMasteryEntenNishikiSupport(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            AdvancementHolder advancementHolder = serverPlayer.getServer().getAdvancements().get(MASTERY_ENTEN_NISHIKI_SUPPORT_ADV);
            return advancementHolder != null && serverPlayer.getAdvancements().getOrStartProgress(advancementHolder).isDone();
        }
        return false;
    }
}
