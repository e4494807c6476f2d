// Stand-in for Minecraft's ItemModelResolver: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.item;

/** Resolves item models for held items; items are not drawn here, so it only stands as a handle. */
public class ItemModelResolver {
}
