// Stand-in for the host (Minecraft 1.21.1, DataFixerUpper): a codec for one named field of a compound tag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public record MapCodec<A>(String name, Codec<A> codec) {
	public void encode(A value, CompoundTag into) {
		into.put(name, codec.encode(value));
	}

	public A decode(CompoundTag from) {
		// Throws; the real one returns an error.
		if (!from.contains(name))
			throw new IllegalStateException("No key " + name + " in " + from);
		return codec.decode(from.get(name));
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(this, getter);
	}
}
