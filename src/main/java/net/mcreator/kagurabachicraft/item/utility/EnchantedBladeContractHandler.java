/*
 * On each server-side player tick, inspects the main-hand item and, if it is in the
 * kagurabachi_craft:enchanted_blades tag and maps to a sorcery, either claims it or activates it.
 * An unowned blade gets the player's UUID as owner, its sorcery is added to the pact list, then
 * the player is synced, told of the contract, switched to that sorcery and a sound is played. A
 * blade the player already owns switches them to its sorcery when it is not active. Blades owned
 * by someone else are ignored.
 */
package net.mcreator.kagurabachicraft.item.utility;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class EnchantedBladeContractHandler {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Client ticks are skipped so ownership and player variables change only on the server.
        if (entity.level().isClientSide()) {
            return;
        }
        execute(entity);
    }

    public static void execute(Entity entity) {
        if (entity instanceof Player player) {
            ItemStack mainHandItem = player.getMainHandItem();

            // The tag check and resolveBladeSorcery must both pass, so a tagged item missing from
            // the name map does nothing.
            if (!mainHandItem.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft",
                    "enchanted_blades")))) {
                return;
            }

            String newSorcery = resolveBladeSorcery(mainHandItem);
            if (newSorcery.isEmpty()) return;

            KagurabachiCraftModVariables.PlayerVariables playerVars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            String playerUUID = player.getUUID().toString();

            if (mainHandItem.has(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT)) {
                String bladeOwner = mainHandItem.get(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT);
                if (bladeOwner.equals(playerUUID)) {
                    // Switching only when the sanitized active sorcery differs stops the switch
                    // from repeating on every tick while the blade is held.
                    if (!SorceryTransitionService.sanitizeSorceryId(playerVars.SorceryType).equals(newSorcery)) {
                        if (player instanceof ServerPlayer serverPlayer) {
                            SorceryTransitionService.switchSorcery(serverPlayer, newSorcery,
                                    SorceryTransitionService.Reason.BLADE_CONTRACT);
                        }
                    }
                }
            } else {
                // Once the owner is stamped, later ticks take the owned branch, so the claim
                // message and sound happen once per blade.
                mainHandItem.set(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT, playerUUID);

                // The contains check keeps a second blade of the same kind from adding a duplicate
                // pact.
                if (!playerVars.pactSorceries.contains(newSorcery)) {
                    playerVars.pactSorceries.add(newSorcery);
                }

                playerVars.syncPlayerVariables(player);

                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.displayClientMessage(
                            Component.literal("You have formed a contract with ")
                                    .append(mainHandItem.getHoverName())
                                    .withStyle(ChatFormatting.LIGHT_PURPLE),
                            false);
                    SorceryTransitionService.switchSorcery(serverPlayer, newSorcery,
                            SorceryTransitionService.Reason.BLADE_CONTRACT);
                }

                // Passing null as the player sends the sound to everyone nearby, the holder
                // included.
                player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN,
                        SoundSource.PLAYERS, 0.5f, 1.2f);
            }
        }
    }

    /**
     * Same mapping as in BladeContractDeathHandler, and the two must stay in step.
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
