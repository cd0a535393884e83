/*
 * Binds an unclaimed enchanted blade to the player holding it, checked on every server-side player
 * tick. When the main-hand item is in the "enchanted_blades" tag and has no owner component, the
 * player's UUID string is stored in that component. The player's previous sorcery type is saved,
 * and a new one is set for the Enten or Tobimune items. The player then gets a chat message and a
 * sound plays. Setting the component first makes later ticks skip that stack, so each stack's
 * contract happens once.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class CheckEnchantedBladeContractProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Client ticks are skipped so the item component and player data change only on the
        // server.
        if (entity.level().isClientSide())
            return;
        execute(entity);
    }

    public static void execute(Entity entity) {
        if (entity == null)
            return;

        if (entity instanceof Player player) {
            ItemStack mainHandItem = player.getMainHandItem();

            // The tag key is rebuilt on every call; items outside the tag are ignored entirely.
            if (mainHandItem.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "enchanted_blades")))) {
                // Any stored owner, including another player's UUID, counts as claimed and blocks
                // a new contract.
                if (!mainHandItem.has(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT)) {
                    mainHandItem.set(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT, player.getUUID().toString());
                    {
                        KagurabachiCraftModVariables.PlayerVariables _vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
                        // The old type is overwritten before the item check, so a tagged blade
                        // that is neither Enten nor Tobimune copies SorceryType into
                        // SorceryTypeOld and leaves SorceryType unchanged.
                        _vars.SorceryTypeOld = _vars.SorceryType;
                        String _value = "";
                        if (mainHandItem.is((Item) KagurabachiCraftModItems.ENTEN.get()))
                            _value = "Enten";
                        if (mainHandItem.is((Item) KagurabachiCraftModItems.TOBIMUNE.get()))
                            _value = "Tobimune";
                        // An empty value means the held blade matched neither known item.
                        if (!_value.isEmpty())
                            _vars.SorceryType = _value;
                    }

                    if (player instanceof ServerPlayer serverPlayer) {
                        // Passing false sends the text to chat rather than the action bar.
                        serverPlayer.displayClientMessage(Component.literal("§dYou have formed a contract with " + mainHandItem.getHoverName().getString()), false);
                    }

                    // A null player argument lets the holder hear the sound too, along with anyone
                    // nearby.
                    player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.5f, 1.2f);
                }
            }
        }
    }
}
