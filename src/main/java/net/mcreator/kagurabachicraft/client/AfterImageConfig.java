/*
 * Holds the settings for one after-image effect: lifetime, spawn frequency, RGB colour, alpha and
 * image count. It serializes them to a byte buffer in a fixed order.
 */
package net.mcreator.kagurabachicraft.client;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public record AfterImageConfig(int life, int frequency, Vec3 color, float alpha, int count) {

    /**
     * Writes in this order: life, frequency, colour x/y/z as doubles, alpha as a float, then
     * count. read must consume fields in exactly this order, so changing either side alone breaks
     * decoding.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeInt(this.life);
        buf.writeInt(this.frequency);
        buf.writeDouble(this.color.x);
        buf.writeDouble(this.color.y);
        buf.writeDouble(this.color.z);
        buf.writeFloat(this.alpha);
        buf.writeInt(this.count);
    }

    public static AfterImageConfig read(FriendlyByteBuf buf) {
        int life = buf.readInt();
        int frequency = buf.readInt();
        Vec3 color = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float alpha = buf.readFloat();
        int count = buf.readInt();
        return new AfterImageConfig(life, frequency, color, alpha, count);
    }
}
