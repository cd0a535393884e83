// Stand-in for the host (Minecraft 1.21.1, DataFixerUpper): builds a record codec from field codecs.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class RecordCodecBuilder<O, F> {
	private final MapCodec<F> field;
	private final Function<O, F> getter;

	public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
		this.field = field;
		this.getter = getter;
	}

	private void encodeInto(O value, CompoundTag tag) {
		field.encode(getter.apply(value), tag);
	}

	public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
		Built<O> built = builder.apply(new Instance<>());
		return Codec.of(value -> {
			CompoundTag tag = new CompoundTag();
			for (RecordCodecBuilder<O, ?> f : built.fields)
				f.encodeInto(value, tag);
			return tag;
		}, (Tag tag) -> built.decoder.apply((CompoundTag) tag));
	}

	public static final class Instance<O> {
		private Instance() {
		}

		/**
		 * Only four fields; the library's Instance.group has overloads from one to sixteen.
		 */
		public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
				RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
			return new P4<>(f1, f2, f3, f4);
		}
	}

	public record P4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
			RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
		public Built<O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> constructor) {
			return new Built<>(List.of(f1, f2, f3, f4), tag -> constructor.apply(f1.field.decode(tag), f2.field.decode(tag),
					f3.field.decode(tag), f4.field.decode(tag)));
		}
	}

	public record Built<O>(List<RecordCodecBuilder<O, ?>> fields, Function<CompoundTag, O> decoder) {
	}

	@FunctionalInterface
	public interface Function4<T1, T2, T3, T4, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4);
	}
}
