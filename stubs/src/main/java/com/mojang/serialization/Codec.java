// Stand-in for the host (Minecraft 1.21.1, DataFixerUpper): turns a value into an NBT tag and back.
package com.mojang.serialization;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
	Codec<String> STRING = of(StringTag::valueOf, Tag::getAsString);
	Codec<Integer> INT = of(IntTag::valueOf, t -> ((NumericTag) t).getAsInt());

	/**
	 * Gives the tag itself; DataFixerUpper works through DynamicOps and a DataResult.
	 */
	Tag encode(A value);

	A decode(Tag tag);

	static <A> Codec<A> of(java.util.function.Function<A, Tag> encoder, java.util.function.Function<Tag, A> decoder) {
		return new Codec<>() {
			@Override
			public Tag encode(A value) {
				return encoder.apply(value);
			}

			@Override
			public A decode(Tag tag) {
				return decoder.apply(tag);
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(name, this);
	}
}
