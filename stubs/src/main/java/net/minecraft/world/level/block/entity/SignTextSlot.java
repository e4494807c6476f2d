// Stand-in for the sign side selector: front or back text of a sign.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot {
    FRONT, BACK
}
