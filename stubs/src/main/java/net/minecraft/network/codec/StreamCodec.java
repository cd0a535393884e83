// Stand-in for the host (Minecraft 1.21.1): a pair of buffer encoder and decoder.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
	static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
		return new StreamCodec<>() {
			@Override
			public V decode(B buffer) {
				return decoder.decode(buffer);
			}

			@Override
			public void encode(B buffer, V value) {
				encoder.encode(buffer, value);
			}
		};
	}

	static <B, V> StreamCodec<B, V> unit(V value) {
		return of((buffer, v) -> {
			if (!value.equals(v))
				throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
		}, buffer -> value);
	}

	static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> f) {
		return of((buffer, v) -> c1.encode(buffer, g1.apply(v)), buffer -> f.apply(c1.decode(buffer)));
	}

	static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, Function2<T1, T2, C> f) {
		return of((buffer, v) -> {
			c1.encode(buffer, g1.apply(v));
			c2.encode(buffer, g2.apply(v));
		}, buffer -> {
			T1 t1 = c1.decode(buffer);
			T2 t2 = c2.decode(buffer);
			return f.apply(t1, t2);
		});
	}

	static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			StreamCodec<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> f) {
		return of((buffer, v) -> {
			c1.encode(buffer, g1.apply(v));
			c2.encode(buffer, g2.apply(v));
			c3.encode(buffer, g3.apply(v));
			c4.encode(buffer, g4.apply(v));
		}, buffer -> {
			T1 t1 = c1.decode(buffer);
			T2 t2 = c2.decode(buffer);
			T3 t3 = c3.decode(buffer);
			T4 t4 = c4.decode(buffer);
			return f.apply(t1, t2, t3, t4);
		});
	}

	default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
		return of((buffer, o) -> encode(buffer, from.apply(o)), buffer -> to.apply(decode(buffer)));
	}

	/**
	 * Minecraft's composite takes BiFunction and DataFixerUpper's Function3 to Function6 instead
	 * of these nested interfaces, and also has three-, five- and six-codec overloads.
	 */
	@FunctionalInterface
	interface Function2<T1, T2, R> {
		R apply(T1 t1, T2 t2);
	}

	@FunctionalInterface
	interface Function4<T1, T2, T3, T4, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4);
	}
}
