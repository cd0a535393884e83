package net.mcreator.kagurabachicraft.sorcery;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A record to hold data for a selector UI.
 * @param options A map where the key is a unique ID for the option and the value is the option's data.
 */
public record SelectorInfo(Map<String, Option> options) {
    /**
     * Options are written as a UTF string key followed by the encoded option, and decoded back
     * into a new HashMap, so the option order is not kept across the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectorInfo> STREAM_CODEC = StreamCodec.of(
            (buffer, selectorInfo) -> {
                // The cast back to RegistryFriendlyByteBuf is needed because writeMap hands its
                // callbacks a plain FriendlyByteBuf, while the item stack codec needs registry
                // access.
                buffer.writeMap(selectorInfo.options(), FriendlyByteBuf::writeUtf, (buf, value) -> Option.STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, value));
            },
            (buffer) -> {
                return new SelectorInfo(buffer.readMap(HashMap::new, FriendlyByteBuf::readUtf, buf -> Option.STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf)));
            }
    );

    /**
     * Represents a single option in the selector.
     * @param icon The icon to display.
     * @param label The text label for the option.
     */
    public record Option(ItemStack icon, String label) {
        /**
         * Field order here fixes the wire format: first the icon stack, then the label string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Option> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Option::icon,
                ByteBufCodecs.STRING_UTF8, Option::label,
                Option::new
        );
    }
}
