// Stand-in for Minecraft's DamageType: a data-driven damage kind (death message id, hunger exhaustion).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) { this(msgId, 0.1f); }
}
