// Stand-in for the host (Minecraft 1.21.1): length-prefixed UTF-8 strings in a buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class Utf8String {
	private Utf8String() {
	}

	public static void write(ByteBuf buf, CharSequence s, int maxLength) {
		if (s.length() > maxLength)
			throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
		byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
		VarInt.write(buf, bytes.length);
		buf.writeBytes(bytes);
	}

	public static String read(ByteBuf buf, int maxLength) {
		int n = VarInt.read(buf);
		if (n < 0 || n > maxLength * 3)
			throw new IllegalStateException("The received encoded string buffer length is not valid: " + n);
		if (n > buf.readableBytes())
			throw new IllegalStateException("Not enough bytes in buffer, expected " + n + ", but got " + buf.readableBytes());
		// Unlike Minecraft, the decoded length is not checked against maxLength, and failures are
		// not thrown as DecoderException.
		String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
		buf.skipBytes(n);
		return s;
	}
}
