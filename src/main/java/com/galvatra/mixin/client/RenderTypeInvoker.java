/*
 * Lets the mod call the non-public `RenderType.create` factory with a name and a `RenderSetup`.
 */
package com.galvatra.mixin.client;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invoker for the non-public {@code RenderType.create} factory. */
@Mixin(RenderType.class)
public interface RenderTypeInvoker {
    /**
     * Mixin generates the real body, so the `AssertionError` is thrown only if the invoker was
     * never applied.
     */
    @Invoker("create")
    static RenderType galvatra$create(String name, RenderSetup setup) { throw new AssertionError(); }
}
