// Stand-in for Minecraft's ClientPacketListener: plain working replacement for the members this mod and the loader stand-ins use.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** The client's side of its connection to the (in-memory) server; one per joined world. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ClientLevel getLevel() { return minecraft.level; }
}
