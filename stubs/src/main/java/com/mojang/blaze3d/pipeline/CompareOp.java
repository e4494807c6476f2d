// Stand-in for Minecraft's depth CompareOp: plain working replacement for the members this mod uses.
package com.mojang.blaze3d.pipeline;

/** Depth test comparisons. */
public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    EQUAL,
    GREATER_THAN,
    NEVER_PASS
}
