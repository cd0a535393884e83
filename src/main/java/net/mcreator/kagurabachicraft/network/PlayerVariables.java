/*
 * Holds four string values per player, the current and previous sorcery type and style, with two
 * codecs over the same fields: CODEC for named-field formats such as NBT or JSON, and STREAM_CODEC
 * for network buffers. Both list the fields in record order, and CODEC requires every field to be
 * present.
 */
package net.mcreator.kagurabachicraft.network;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record PlayerVariables(String SorceryType, String SorceryTypeOld, String Style, String StyleOld) {

    /**
     * The strings passed to fieldOf are the keys in the saved form; renaming one stops data saved
     * under the old key from decoding.
     */
    public static final Codec<PlayerVariables> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
                Codec.STRING.fieldOf("SorceryType").forGetter(PlayerVariables::SorceryType),
                Codec.STRING.fieldOf("SorceryTypeOld").forGetter(PlayerVariables::SorceryTypeOld),
                Codec.STRING.fieldOf("Style").forGetter(PlayerVariables::Style),
                Codec.STRING.fieldOf("StyleOld").forGetter(PlayerVariables::StyleOld)
        )
        .apply(instance, PlayerVariables::new));

    /**
     * Writes and reads the four strings as UTF-8 in exactly this order, then rebuilds the record
     * through the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, PlayerVariables> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PlayerVariables::SorceryType,
            ByteBufCodecs.STRING_UTF8, PlayerVariables::SorceryTypeOld,
            ByteBufCodecs.STRING_UTF8, PlayerVariables::Style,
            ByteBufCodecs.STRING_UTF8, PlayerVariables::StyleOld,
            PlayerVariables::new
    );
}
