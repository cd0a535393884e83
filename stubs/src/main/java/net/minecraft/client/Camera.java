// Stand-in for the host (Minecraft 1.21.1): the camera, at the client player's eyes and turned as the player looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Entity entity() {
        return Minecraft.getInstance().player;
    }

    /**
     * Eyes even in third person, unlike the host.
     */
    public Vec3 getPosition() {
        Entity entity = entity();
        return entity == null ? Vec3.ZERO : entity.getEyePosition();
    }

    /** Turns the view from looking along -Z to looking the way the player faces. */
    public Quaternionf rotation() {
        Entity entity = entity();
        float yRot = entity == null ? 0.0F : entity.getYRot();
        float xRot = entity == null ? 0.0F : entity.getXRot();
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0.0F);
    }
}
