/*
 * Turns combat into mastery levels stored in the player's attached variables. When a player is
 * credited with a kill, the victim's entity-type tag sets random spiritual-energy and mastery XP,
 * and the main-hand item decides whether sword or hand-to-hand mastery gets the XP. Victims hit
 * through applySorceryDamageAndXP carry a persistent flag and are skipped, because that path
 * grants sorcery XP itself. addMasteryXp receives every grant: it reads one XP/level pair, rolls
 * over as many levels as the XP covers, writes the pair back, syncs it and reports the grant in
 * chat.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber
public class MasterySystemProcedure {

    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        // Only deaths whose damage source names a player as the responsible entity give XP.
        if (!(source.getEntity() instanceof Player player)) {
            return;
        }

        Entity killedEntity = event.getEntity();

        // The flag is set by applySorceryDamageAndXP and is never cleared here, so a single
        // sorcery hit removes all kill XP for this victim.
        if (killedEntity.getPersistentData().getBoolean("kagurabachi_hit_by_sorcery")) {
            return;
        }

        TagKey<EntityType<?>> low_tier = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "low_tier"));
        TagKey<EntityType<?>> mid_tier = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "mid_tier"));
        TagKey<EntityType<?>> high_tier = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "high_tier"));
        TagKey<EntityType<?>> boss_tier = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "boss_tier"));

        int seXp = 0;
        int masteryXp = 0;
        RandomSource random = player.getRandom();

        // Tags are checked in order and the first match wins. A type in none of the four leaves
        // both values at 0, so nothing is granted. The ranges are low 1–3 SE and 1 mastery, mid
        // 5–10 and 3–5, high 50–100 and 25–50, and boss 200–300 and 100–150.
        if (killedEntity.getType().is(low_tier)) {
            seXp = 1 + random.nextInt(3);
            masteryXp = 1;
        } else if (killedEntity.getType().is(mid_tier)) {
            seXp = 5 + random.nextInt(6);
            masteryXp = 3 + random.nextInt(3);
        } else if (killedEntity.getType().is(high_tier)) {
            seXp = 50 + random.nextInt(51);
            masteryXp = 25 + random.nextInt(26);
        } else if (killedEntity.getType().is(boss_tier)) {
            seXp = 200 + random.nextInt(101);
            masteryXp = 100 + random.nextInt(51);
        }

        if (seXp > 0) {
            addMasteryXp(player, seXp, "se");
        }

        if (masteryXp > 0) {
            // Only the item held when the victim dies counts.
            boolean isSwordAttack = player.getMainHandItem().is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords")));

            if (isSwordAttack) {
                addMasteryXp(player, masteryXp, "Sword");
            } else {
                addMasteryXp(player, masteryXp, "HandToHand");
            }
        }
    }

    public static void applySorceryDamageAndXP(Player attacker, Entity target, float baseDamage, int xpAmount) {
        if (attacker == null || target == null)
            return;

        var vars = attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Damage grows linearly with both levels: base 4 with seMastery 2 and SorceryMastery 1
        // gives 4 + 1 + 1.5 = 6.5.
        float finalDamage = (float) (baseDamage + (vars.seMastery * 0.5) + (vars.SorceryMastery * 1.5));
        target.hurt(attacker.level().damageSources().magic(), finalDamage);
        // The flag and the XP are applied whether or not hurt lands.
        target.getPersistentData().putBoolean("kagurabachi_hit_by_sorcery", true);
        addMasteryXp(attacker, xpAmount, "Sorcery");
    }

    /**
     * Any type other than "se", "Sword" or "Sorcery" reads and writes the hand-to-hand pair. At
     * the cap (10 for "se", 5 for the rest) the method returns before it syncs or sends any
     * message.
     */
    public static void addMasteryXp(Player player, int xp, String type) {
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        double currentXp, currentLvl;
        if (type.equals("se")) { currentXp = vars.seMasteryXP; currentLvl = vars.seMastery; }
        else if (type.equals("Sword")) { currentXp = vars.SwordMasteryXP; currentLvl = vars.SwordMastery; }
        else if (type.equals("Sorcery")) { currentXp = vars.SorceryMasteryXP; currentLvl = vars.SorceryMastery; }
        else { currentXp = vars.HandToHandMasteryXP; currentLvl = vars.HandToHandMastery; }

        int maxLvl = type.equals("se") ? 10 : 5;
        if (currentLvl >= maxLvl) return;

        currentXp += xp;
        double xpToNextLvl = getXpToNextLevel(currentLvl + 1, type);
        boolean leveledUp = false;

        // One grant can cross several levels, and each pass pays the cost of the next level. For
        // "se" at level 0 with 60 XP, the cost is 50, which leaves 10 XP at level 1. The level-2
        // cost of about 174 then stops the loop.
        while (currentXp >= xpToNextLvl) {
            currentXp -= xpToNextLvl;
            currentLvl++;
            leveledUp = true;
            if (currentLvl >= maxLvl) {
                // XP left over on reaching the cap is dropped, so the stored XP at max level is 0.
                currentXp = 0;
                break;
            }
            xpToNextLvl = getXpToNextLevel(currentLvl + 1, type);
        }

        if (type.equals("se")) { vars.seMasteryXP = currentXp; vars.seMastery = currentLvl; }
        else if (type.equals("Sword")) { vars.SwordMasteryXP = currentXp; vars.SwordMastery = currentLvl; }
        else if (type.equals("Sorcery")) { vars.SorceryMasteryXP = currentXp; vars.SorceryMastery = currentLvl; }
        else { vars.HandToHandMasteryXP = currentXp; vars.HandToHandMastery = currentLvl; }

        vars.syncPlayerVariables(player);

        String masteryName = type.equals("se") ? "§bSpiritual Energy" :
                (type.equals("Sword") ? "§cKenjutsu" :
                        (type.equals("Sorcery") ? "§dSorcery" : "§eMartial Arts"));

        player.displayClientMessage(Component.literal(String.format("§7+ %d XP for %s", xp, masteryName)), false);

        if (leveledUp) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(Component.literal(String.format("%s §freached Level §a%.0f", masteryName, currentLvl)), false);
            UpdatePlayerStatsProcedure.execute(player);
        }
    }

    /**
     * Returns the cost of reaching one level, not a running total. Level 1 costs 50 for "se", 75
     * for "Sorcery" and 100 for the others; level 2 costs about 174, 244 and 303.
     */
    private static double getXpToNextLevel(double level, String type) {
        if (type.equals("se")) return 50 * Math.pow(level, 1.8);
        if (type.equals("Sorcery")) return 75 * Math.pow(level, 1.7);
        return 100 * Math.pow(level, 1.6);
    }
}
