/*
 * Carries a radial menu from server to client: the context it serves, an optional ability slot and
 * the options to show. STREAM_CODEC flattens each option to its id, plain display text and icon
 * item key, and the decoder rebuilds them in the same order on the client. handle passes the
 * rebuilt values to RadialMenuOverlay.openMenu as queued work. The extra constructor and the
 * signature factory choose the context, so callers only supply a slot and options.
 */
package net.mcreator.kagurabachicraft.network.client;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.client.gui.RadialMenuOverlay;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.RadialMenuContext;
import net.mcreator.kagurabachicraft.sorcery.ability.RadialMenuOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public record RadialMenuDataPacket(
    RadialMenuContext context,
    @Nullable AbilitySlot slot,
    List<RadialMenuOption> options
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RadialMenuDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "radial_menu_data"));

    public static final StreamCodec<FriendlyByteBuf, RadialMenuDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeEnum(msg.context);
                // A presence flag comes before the slot, so a null slot costs one boolean and the
                // decoder knows whether an enum follows.
                buf.writeBoolean(msg.slot != null);
                if (msg.slot != null) buf.writeEnum(msg.slot);
                buf.writeInt(msg.options.size());
                for (RadialMenuOption opt : msg.options) {
                    buf.writeUtf(opt.id());
                    // Only the plain text of the name is sent. The client wraps it in a literal
                    // component, so styling and translation keys are lost.
                    buf.writeUtf(opt.displayName().getString());
                    if (!opt.icon().isEmpty()) {
                        buf.writeUtf(BuiltInRegistries.ITEM.getKey(opt.icon().getItem()).toString());
                    } else {
                        // An empty string marks an option with no icon, and the decoder checks for
                        // it before parsing.
                        buf.writeUtf("");
                    }
                }
            },
            buf -> {
                RadialMenuContext context = buf.readEnum(RadialMenuContext.class);
                boolean hasSlot = buf.readBoolean();
                AbilitySlot slot = hasSlot ? buf.readEnum(AbilitySlot.class) : null;
                // Reads must follow the writer's order exactly: context, flag, optional slot,
                // count, and then id, name and icon key for each option.
                int count = buf.readInt();
                List<RadialMenuOption> options = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    String id = buf.readUtf();
                    Component name = Component.literal(buf.readUtf());
                    String itemLoc = buf.readUtf();
                    ItemStack icon = ItemStack.EMPTY;
                    if (!itemLoc.isEmpty()) {
                        // A malformed key makes ResourceLocation.parse throw. The catch leaves the
                        // icon as ItemStack.EMPTY instead of failing the whole decode.
                        try {
                            var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemLoc));
                            // Only the item type is sent, so the client icon is a fresh one-item
                            // stack.
                            if (item != null) icon = new ItemStack(item);
                        } catch (Exception ignored) {}
                    }
                    options.add(new RadialMenuOption(id, name, icon));
                }
                return new RadialMenuDataPacket(context, slot, options);
            }
    );

    public RadialMenuDataPacket(@Nullable AbilitySlot slot, List<RadialMenuOption> options) {
        // A null slot gives the heavy-attack context and any slot gives the sorcery-slot context.
        // For example, passing PRIMARY gives SORCERY_SLOT.
        this(slot == null ? RadialMenuContext.HEAVY_ATTACK : RadialMenuContext.SORCERY_SLOT, slot, options);
    }

    public static RadialMenuDataPacket signature(List<RadialMenuOption> options) {
        return new RadialMenuDataPacket(RadialMenuContext.SIGNATURE_TECHNIQUE, null, options);
    }

    @Override
    public CustomPacketPayload.Type<RadialMenuDataPacket> type() {
        return TYPE;
    }

    public static void handle(RadialMenuDataPacket message, IPayloadContext context) {
        if (!ModNetworking.isClientbound(context)) {
            return;
        }
        context.enqueueWork(() -> RadialMenuOverlay.openMenu(message.context(), message.slot(), message.options()));
    }
}
