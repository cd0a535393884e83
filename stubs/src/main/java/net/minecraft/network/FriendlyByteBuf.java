// Stand-in for the host (Minecraft 1.21.1): a netty buffer with Minecraft's value formats.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

/** Shares the content and starts at the indices of the buffer it wraps; write to and read from this object. */
public class FriendlyByteBuf extends DuplicatedByteBuf {
	public static final int MAX_STRING_LENGTH = 32767;

	public FriendlyByteBuf(ByteBuf source) {
		super(source);
	}

	public static void writeNbt(ByteBuf buf, Tag tag) {
		try {
			// A null tag is written as an empty compound, so it reads back as an empty compound.
			// Minecraft writes the end tag, which reads back as null.
			NbtIo.writeAnyTag(tag == null ? new CompoundTag() : tag, new ByteBufOutputStream(buf));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static CompoundTag readNbt(ByteBuf buf) {
		try {
			Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
			// A tag that is not a compound gives null here. Minecraft throws a DecoderException
			// and also caps the bytes read, which this stub does not.
			return tag instanceof CompoundTag c ? c : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FriendlyByteBuf writeNbt(Tag tag) {
		writeNbt(this, tag);
		return this;
	}

	public CompoundTag readNbt() {
		return readNbt(this);
	}

	public FriendlyByteBuf writeUtf(String s) {
		Utf8String.write(this, s, MAX_STRING_LENGTH);
		return this;
	}

	public String readUtf() {
		return Utf8String.read(this, MAX_STRING_LENGTH);
	}

	public FriendlyByteBuf writeVarInt(int v) {
		VarInt.write(this, v);
		return this;
	}

	public int readVarInt() {
		return VarInt.read(this);
	}

	public FriendlyByteBuf writeVarLong(long v) {
		VarInt.writeLong(this, v);
		return this;
	}

	public long readVarLong() {
		return VarInt.readLong(this);
	}

	public FriendlyByteBuf writeEnum(Enum<?> e) {
		return writeVarInt(e.ordinal());
	}

	public <T extends Enum<T>> T readEnum(Class<T> type) {
		return type.getEnumConstants()[readVarInt()];
	}

	public FriendlyByteBuf writeUUID(UUID id) {
		writeLong(id.getMostSignificantBits());
		writeLong(id.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(readLong(), readLong());
	}

	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		writeLong(pos.asLong());
		return this;
	}

	public BlockPos readBlockPos() {
		return BlockPos.of(readLong());
	}

	public <T> void writeCollection(Collection<T> c, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
		writeVarInt(c.size());
		for (T t : c)
			encoder.encode(this, t);
	}

	public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> decoder) {
		int n = readVarInt();
		C c = factory.apply(n);
		for (int i = 0; i < n; i++)
			c.add(decoder.decode(this));
		return c;
	}

	public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keys, StreamEncoder<? super FriendlyByteBuf, V> values) {
		writeVarInt(map.size());
		map.forEach((k, v) -> {
			keys.encode(this, k);
			values.encode(this, v);
		});
	}

	public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keys, StreamDecoder<? super FriendlyByteBuf, V> values) {
		int n = readVarInt();
		M map = factory.apply(n);
		for (int i = 0; i < n; i++) {
			K k = keys.decode(this);
			map.put(k, values.decode(this));
		}
		return map;
	}
}
