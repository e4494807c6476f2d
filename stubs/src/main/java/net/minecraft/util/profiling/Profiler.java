// Stand-in for Minecraft's Profiler: gives the (no-op) profiler of the current thread.
package net.minecraft.util.profiling;

public final class Profiler {
    private Profiler() {}

    public static ProfilerFiller get() { return ProfilerFiller.EMPTY; }
}
