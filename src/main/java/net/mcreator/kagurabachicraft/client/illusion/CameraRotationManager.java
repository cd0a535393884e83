/*
 * Applies a timed camera disturbance to the local player. startRotation reads the type, strength,
 * interval and duration from a tag, and tick must then be called repeatedly. Each call rotates the
 * view once per interval until the duration runs out. All timing uses wall-clock milliseconds,
 * with tick counts converted at 50 ms per tick, and clearAll resets everything to the field
 * defaults.
 */
package net.mcreator.kagurabachicraft.client.illusion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CameraRotationManager {
    private boolean cameraRotating = false;
    private long cameraRotationEnd = 0;
    private String rotationType = "none";
    private float rotationStrength = 0f;
    private int rotationInterval = 20;
    private long lastRotation = 0;

    public void startRotation(CompoundTag data) {
        int duration = data.getInt("duration");
        float strength = data.getFloat("rotation_strength");
        String rotationType = data.getString("rotation_type");
        int interval = data.getInt("rotation_interval");

        cameraRotating = true;
        // Duration is given in ticks. For example, a duration of 60 ends 3000 ms later, and
        // missing tag keys read as 0.
        cameraRotationEnd = System.currentTimeMillis() + (duration * 50L);
        this.rotationType = rotationType;
        this.rotationStrength = strength;
        this.rotationInterval = interval;
        // Starting the interval clock now makes the first rotation wait a full interval.
        this.lastRotation = System.currentTimeMillis();
    }

    public void tick() {
        long currentTime = System.currentTimeMillis();
        // Expiry is checked first, so no rotation is applied on the call that ends the effect.
        if (cameraRotating && currentTime > cameraRotationEnd) {
            cameraRotating = false;
            rotationType = "none";
        } else if (cameraRotating && (currentTime - lastRotation) > (rotationInterval * 50)) {
            applyCameraRotation();
            lastRotation = currentTime;
        }
    }

    private void applyCameraRotation() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // An unrecognised type rotates nothing. Spin with strength 1 adds 90 degrees of yaw per
        // interval, and shake adds pitch and yaw offsets spread uniformly within plus or minus 30
        // times strength.
        switch (rotationType) {
            case "spin":
                player.setYRot(player.getYRot() + rotationStrength * 90f);
                break;
            case "shake":
                player.setXRot(player.getXRot() + (float)((Math.random() - 0.5) * rotationStrength * 60f));
                player.setYRot(player.getYRot() + (float)((Math.random() - 0.5) * rotationStrength * 60f));
                break;
            case "tilt":
                // Tilt follows the wall clock, so its offsets swing back and forth instead of
                // accumulating in one direction.
                double time = System.currentTimeMillis() * 0.02;
                player.setXRot(player.getXRot() + (float) Math.sin(time) * rotationStrength * 30f);
                player.setYRot(player.getYRot() + (float) Math.cos(time * 0.7) * rotationStrength * 20f);
                break;
            case "random":
                // About 80 percent of intervals apply a jolt of up to plus or minus 60 times
                // strength in yaw and 40 times strength in pitch; the rest apply none.
                if (Math.random() < 0.8) {
                    player.setYRot(player.getYRot() + (float)((Math.random() - 0.5) * rotationStrength * 120f));
                    player.setXRot(player.getXRot() + (float)((Math.random() - 0.5) * rotationStrength * 80f));
                }
                break;
        }
    }

    public void clearAll() {
        cameraRotating = false;
        rotationType = "none";
        rotationStrength = 0f;
        rotationInterval = 20;
        lastRotation = 0;
        cameraRotationEnd = 0;
    }
}
