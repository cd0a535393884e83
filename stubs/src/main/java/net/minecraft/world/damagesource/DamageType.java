// Stand-in for the host (Minecraft 1.21.1): a damage type (message id and exhaustion)
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
