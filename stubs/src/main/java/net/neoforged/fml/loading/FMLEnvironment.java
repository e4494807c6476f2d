// Stand-in for FML's FMLEnvironment: side and production flag, from system properties fml.dist and neoforge.development.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** CLIENT unless -Dfml.dist=dedicated_server. */
    public static final Dist dist = Dist.valueOf(System.getProperty("fml.dist", "client").toUpperCase(java.util.Locale.ROOT));
    /** False with -Dneoforge.development=true. */
    public static final boolean production = !Boolean.getBoolean("neoforge.development");

    private FMLEnvironment() {}
}
