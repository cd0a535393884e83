/*
 * Holds the settings for an afterimage effect: lifetime in ticks, sampling interval, RGB tint,
 * base opacity and snapshot count. It also writes these settings to a network buffer and reads
 * them back.
 */
package net.mcreator.kagurabachicraft.client.visual;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public record AfterImageConfig(int life, int frequency, Vec3 color, float alpha, int count) {
    public void write(FriendlyByteBuf buf) {
        buf.writeInt(life);
        buf.writeInt(frequency);
        buf.writeDouble(color.x);
        buf.writeDouble(color.y);
        buf.writeDouble(color.z);
        buf.writeFloat(alpha);
        buf.writeInt(count);
    }

    /**
     * Reads the fields in exactly the order write emits them. Changing either method alone would
     * shift every later field.
     */
    public static AfterImageConfig read(FriendlyByteBuf buf) {
        int life = buf.readInt();
        int frequency = buf.readInt();
        Vec3 color = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float alpha = buf.readFloat();
        int count = buf.readInt();
        return new AfterImageConfig(life, frequency, color, alpha, count);
    }
}
