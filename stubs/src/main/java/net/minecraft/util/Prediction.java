// Stand-in for Minecraft's Prediction: whether an inventory change is predicted on the client or only done on the server.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY,
    CLIENT_PREDICTED
}
