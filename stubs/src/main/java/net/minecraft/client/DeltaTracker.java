// Stand-in for Minecraft's DeltaTracker: plain working replacement for the members this mod uses.
package net.minecraft.client;

/** Fraction of the current tick that has passed when a frame is drawn. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The client's tracker; the host may set the partial tick before drawing a frame (0 = on the tick). */
    final class Timer implements DeltaTracker {
        public float partialTick;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
