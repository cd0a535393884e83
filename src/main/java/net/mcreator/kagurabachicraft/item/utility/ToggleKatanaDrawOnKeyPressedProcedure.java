/*
 * Flips the sheathed value stored on a held item in the kagurabachi_craft:swords tag between 0 and
 * 1 and plays a matching sound. The toggle is refused while the Magatsumi dragonfly flag is set on
 * the player.
 */
package net.mcreator.kagurabachicraft.item.utility;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class ToggleKatanaDrawOnKeyPressedProcedure {
    private static final TagKey<Item> SWORDS_TAG = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords"));

    public static void execute(Entity entity) {
        if (entity instanceof Player player) {
            ItemStack heldItem = player.getMainHandItem();

            if (!heldItem.is(SWORDS_TAG)) {
                return;
            }

            boolean dragonflyActive = player.getPersistentData()
                    .getBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE);
            if (dragonflyActive) {
                return;
            }

            // A missing component counts as 0, so the first toggle sets 1. Any value other than 0
            // maps to 0.
            int currentState = heldItem.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
            int newState = (currentState == 0) ? 1 : 0;

            heldItem.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, newState);

            LevelAccessor world = player.level();
            // Moving to 1 plays the leather-equip sound at full volume. Moving to 0 plays a
            // quieter, higher-pitched sweep.
            if (newState == 1) {
                world.playSound(null, player.blockPosition(),
                        SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                        SoundSource.PLAYERS, 1, 1);
            } else {
                world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                        0.7f, 1.5f);
            }
        }
    }
}
