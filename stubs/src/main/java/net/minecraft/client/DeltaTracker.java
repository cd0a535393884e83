// Stand-in for the host (Minecraft 1.21.1): the fraction of a tick between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** Whole ticks only: the stand-in renders after a tick has run, so a tick is always complete. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
