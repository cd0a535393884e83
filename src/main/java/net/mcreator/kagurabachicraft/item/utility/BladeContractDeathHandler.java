/*
 * Runs on every living entity's death and, for a dying player, releases each blade in their main
 * inventory that carries their UUID as owner, drops the matching sorceries from their pact list,
 * and picks a fallback when the active sorcery was among them. A Kumeyuri decoy-death flag on the
 * player absorbs one death with no change. A game rule can keep contracts entirely. Server players
 * switch through SorceryTransitionService, while any other player has the field set and synced
 * directly.
 */
package net.mcreator.kagurabachicraft.item.utility;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriSorcery;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber
public class BladeContractDeathHandler {
    @SubscribeEvent
    public static void onEntityDies(LivingDeathEvent event) {
        execute(event.getEntity().level(), event.getEntity());
    }

    public static void execute(final LevelAccessor world, final Entity entity) {
        if (entity instanceof Player player) {
            // The flag is removed before returning, so it covers exactly this one death and the
            // next death is processed normally.
            if (player.getPersistentData().getBoolean(KumeyuriSorcery.DECOY_DEATH_FLAG)) {
                player.getPersistentData().remove(KumeyuriSorcery.DECOY_DEATH_FLAG);
                return;
            }
            // When the world is not a Level the game rule cannot be read, so contracts are
            // stripped.
            if (world instanceof Level level
                    && level.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_KEEP_ENCHANTED_BLADES_CONTRACT_AFTER_DEATH)) {
                return;
            }

            KagurabachiCraftModVariables.PlayerVariables playerVars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            if (playerVars == null) return;

            String playerUUID = player.getUUID().toString();
            String currentSorcery = SorceryTransitionService.sanitizeSorceryId(playerVars.SorceryType);
            boolean currentSorceryRemoved = false;

            // Only the main inventory list is scanned, so owned blades in the armor or offhand
            // slots keep their owner and pact.
            for (var itemStack : player.getInventory().items) {
                if (!(itemStack.getItem() instanceof Item)) continue;

                if (itemStack.has(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT)) {
                    String bladeOwner = itemStack.get(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT);

                    // Comparing from the UUID side means a stack whose owner component holds null
                    // simply fails the match.
                    if (playerUUID.equals(bladeOwner)) {
                        String bladeSorcery = resolveBladeSorcery(itemStack);
                        // Ownership is cleared even when the item maps to no sorcery, so such a
                        // blade is still released but the pact list is left alone.
                        itemStack.remove(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT);

                        if (!bladeSorcery.isEmpty()) {
                            // Two owned blades of one kind both map to the same name, and the
                            // second remove finds nothing left to remove.
                            playerVars.pactSorceries.remove(bladeSorcery);
                            if (bladeSorcery.equals(currentSorcery)) {
                                currentSorceryRemoved = true;
                            }
                        }
                    }
                }

            }

            // When the active sorcery survives, only the shrunken pact list needs syncing.
            if (!currentSorceryRemoved) {
                playerVars.syncPlayerVariables(player);
                return;
            }

            String cleanOldSorcery = SorceryTransitionService.sanitizeSorceryId(playerVars.SorceryTypeOld);
            String nextSorcery = cleanOldSorcery;

            // The previous sorcery is preferred if still pacted, otherwise the first remaining
            // pact. For example, pacts [Enten, Murasama] with active Enten and old Tobimune become
            // [Murasama], and the next sorcery is Murasama. With no pacts left, the sanitized old
            // value is used as is.
            if (cleanOldSorcery.isEmpty() || !playerVars.pactSorceries.contains(cleanOldSorcery)) {
                if (!playerVars.pactSorceries.isEmpty()) {
                    nextSorcery = playerVars.pactSorceries.get(0);
                }
            }

            if (player instanceof ServerPlayer serverPlayer) {
                SorceryTransitionService.switchSorcery(serverPlayer, nextSorcery,
                        SorceryTransitionService.Reason.BLADE_DEATH_RESET);
            } else {
                playerVars.SorceryType = nextSorcery;
                playerVars.syncPlayerVariables(player);
            }
        }
    }

    /**
     * Must return the same names EnchantedBladeContractHandler adds to pactSorceries, or a
     * released blade would leave its pact behind.
     */
    private static String resolveBladeSorcery(ItemStack stack) {
        if (stack.is(KagurabachiCraftModItems.ENTEN.get())) return "Enten";
        if (stack.is(KagurabachiCraftModItems.TOBIMUNE.get())) return "Tobimune";
        if (stack.is(KagurabachiCraftModItems.CLOUD_GOUGER.get())) return "CloudGouger";
        if (stack.is(KagurabachiCraftModItems.MURASAMA.get())) return "Murasama";
        if (stack.is(KagurabachiCraftModItems.KUMEYURI.get())) return "Kumeyuri";
        if (stack.is(KagurabachiCraftModItems.MAGATSUMI.get())) return "Magatsumi";
        if (stack.is(KagurabachiCraftModItems.FLAME_BONE.get())) return "FlameBone";
        return "";
    }
}
