/*
 * Holds a timed control-inversion state that other client code queries through
 * shouldInvertMovement and shouldInvertMouse. startInversion sets the type and an end time in
 * wall-clock milliseconds and posts a chat notice. tick switches the state off once that time has
 * passed, and "both" makes both queries true.
 */
package net.mcreator.kagurabachicraft.client.illusion;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ControlInversionManager {
    private boolean controlsInverted = false;
    private long controlInversionEnd = 0;
    private String inversionType = "none";

    public void startInversion(CompoundTag data) {
        int duration = data.getInt("duration");
        String inversionType = data.getString("inversion_type");
        controlsInverted = true;
        // Example: a duration of 100 ticks ends 5000 ms later, and the message reports 5.0
        // seconds.
        controlInversionEnd = System.currentTimeMillis() + (duration * 50L);
        this.inversionType = inversionType;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§c§l[ILLUSION] §r§4Controls inverted (" + inversionType + ") for " + (duration / 20.0) + " seconds!"));
        }
    }

    /**
     * Expiry only happens here, so the queries keep returning true past the end time until tick
     * runs.
     */
    public void tick() {
        long currentTime = System.currentTimeMillis();
        if (controlsInverted && currentTime > controlInversionEnd) {
            controlsInverted = false;
            inversionType = "none";
        }
    }

    public void clearAll() {
        controlsInverted = false;
        inversionType = "none";
        controlInversionEnd = 0;
    }

    /**
     * Any type other than the listed ones inverts nothing.
     */
    public boolean shouldInvertMovement() {
        return controlsInverted && (inversionType.equals("movement") || inversionType.equals("both"));
    }

    public boolean shouldInvertMouse() {
        return controlsInverted && (inversionType.equals("mouse") || inversionType.equals("both"));
    }
}
