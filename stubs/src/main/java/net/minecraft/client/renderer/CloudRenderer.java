// Stand-in for Minecraft's CloudRenderer: the cloud layer, drawn each frame at a drift set by the time it is given (a no-op here).
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public class CloudRenderer {

    /** Draws the clouds drifted along x by {@code gameTime}; nothing is drawn here. */
    public void render(int color, float cloudHeight, Vec3 cameraPosition, long gameTime, float partialTicks) {
    }
}
